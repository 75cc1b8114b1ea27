package feature

class InventoryFeature(versionCode: Int, description: String?) : FeatureEntry(versionCode, description)
