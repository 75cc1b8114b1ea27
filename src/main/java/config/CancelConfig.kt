package config

class CancelConfig : EndpointConfig()
