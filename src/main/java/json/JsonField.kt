package json

/**
 * The JSON key of a property, read from its backing field by fromJson / toJson and the services
 * SDK's response parsers. A property without it uses its own name.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class JsonField(val value: String)
