package feature

class PropertyFeature(versionCode: Int, description: String?) : FeatureEntry(versionCode, description)
