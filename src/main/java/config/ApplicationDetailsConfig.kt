package config

class ApplicationDetailsConfig : EndpointConfig()
