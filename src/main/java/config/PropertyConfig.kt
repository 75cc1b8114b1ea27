package config

class PropertyConfig : EndpointConfig()
