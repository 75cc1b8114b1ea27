package config

class InventoryConfig : EndpointConfig()
