package feature

class ApplicationsFeature(versionCode: Int, description: String?) : FeatureEntry(versionCode, description)
