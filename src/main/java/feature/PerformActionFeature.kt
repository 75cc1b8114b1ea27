package feature

class PerformActionFeature(versionCode: Int, description: String?) : FeatureEntry(versionCode, description)
