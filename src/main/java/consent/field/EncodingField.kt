package consent.field

/**
 * The bit lengths of the parts of a vendor vector.
 */
enum class EncodingField(val field: Int) {
    MaxId(16),
    EncodingType(1),
    NumEntries(12),
    SingleOrRange(1),
    VendorID(16),
}
