package feature

class ApplicationDetailsFeature(versionCode: Int, description: String?) : FeatureEntry(versionCode, description)
