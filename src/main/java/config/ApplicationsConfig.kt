package config

class ApplicationsConfig : EndpointConfig()
