package config

class InstallConfig : EndpointConfig()
