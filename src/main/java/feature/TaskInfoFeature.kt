package feature

class TaskInfoFeature(versionCode: Int, description: String?) : FeatureEntry(versionCode, description)
