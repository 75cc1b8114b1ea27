package api.command

class EmptyParams : ApiParams()
