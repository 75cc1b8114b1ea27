/*
 * Its message reads, for example, "invalid value 5 passed for version " when msg is empty.
 */
package consent.error

class TcModelException(fieldName: String, passedValue: Any, msg: String = "") : Throwable("invalid value $passedValue passed for $fieldName $msg") {
    val name = "TCModelError"
}
