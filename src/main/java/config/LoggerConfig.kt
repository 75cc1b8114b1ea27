package config

class LoggerConfig : EndpointConfig()
