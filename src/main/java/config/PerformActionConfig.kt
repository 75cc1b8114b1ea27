package config

class PerformActionConfig : EndpointConfig()
