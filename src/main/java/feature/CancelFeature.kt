package feature

class CancelFeature(versionCode: Int, description: String?) : FeatureEntry(versionCode, description)
