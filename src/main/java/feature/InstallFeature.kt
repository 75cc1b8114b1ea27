package feature

class InstallFeature(versionCode: Int, description: String?) : FeatureEntry(versionCode, description)
