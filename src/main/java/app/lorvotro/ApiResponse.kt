/*
 * Carries an HTTP status code, its status text and a body that callers may fill in later.
 */
package app.lorvotro

class ApiResponse(
    val code: Int,
    val statusMsg: String,
    var body: Any?,
)
