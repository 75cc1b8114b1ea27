package feature

class AuthFeature(versionCode: Int, description: String?) : FeatureEntry(versionCode, description)
