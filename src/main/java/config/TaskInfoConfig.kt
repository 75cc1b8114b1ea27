package config

class TaskInfoConfig : EndpointConfig()
