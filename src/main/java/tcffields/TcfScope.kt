package tcffields

/**
 * The segments of a TC string. The segment type bits are written in front of every segment but
 * the core one.
 */
enum class TcfScope(val segmentType: Int) {
    CORE(0),
    VENDORS_DISCLOSED(1),
    VENDORS_ALLOWED(2),
    PUBLISHER_TC(3),
}
