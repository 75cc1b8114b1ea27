package feature

class LoggerFeature(versionCode: Int, description: String?) : FeatureEntry(versionCode, description)
