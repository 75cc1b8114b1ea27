package tcmodel

import app.consent.tcf.ConsentScope
import app.consent.tcf.ConsentScopeConfig
import app.consent.tcf.ServiceSpecificConsentScope
import consent.bits.BitVector
import consent.codec.BitCodec
import consent.codec.BooleanCodec
import consent.codec.ConsentCodec
import consent.error.TcModelException
import consent.value.ValueKinds.IntValue
import consent.value.ValueKinds.LongValue
import java.util.Base64
import tcffields.TcfField
import tcffields.TcfScope

/**
 * Writes a TcModel as a TC string: the segments its scope names, each as base64url bits, joined
 * by dots.
 */
object TcString {
    fun encode(model: TcModel): String {
        val segments = (ServiceSpecificConsentScope(model).two as ConsentScope.ListScope).value
        val fields = (ConsentScopeConfig().two as ConsentScope.MapScope).map
        return segments.joinToString(".") { scope ->
            val bits = StringBuilder()
            if (scope != TcfScope.CORE) {
                bits.append(BitCodec.encode(IntValue(scope.segmentType), 3))
            }
            fields[scope].orEmpty().forEach { label -> bits.append(encodeField(model, TcfField.byLabel(label))) }
            toBase64Url(bits.toString())
        }
    }

    private fun encodeField(model: TcModel, field: TcfField): String = when (field) {
        TcfField.version -> BitCodec.encode(IntValue(model.version), field.bits)
        TcfField.created -> BitCodec.encode(LongValue(model.created / 100), field.bits)
        TcfField.lastUpdated -> BitCodec.encode(LongValue(model.lastUpdated / 100), field.bits)
        TcfField.cmpId -> BitCodec.encode(IntValue(model.cmpId), field.bits)
        TcfField.cmpVersion -> BitCodec.encode(IntValue(model.cmpVersion), field.bits)
        TcfField.consentScreen -> BitCodec.encode(IntValue(model.consentScreen), field.bits)
        TcfField.consentLanguage -> encodeLetters(field, model.consentLanguage)
        TcfField.vendorListVersion -> BitCodec.encode(IntValue(model.vendorListVersion), field.bits)
        TcfField.policyVersion -> BitCodec.encode(IntValue(model.policyVersion), field.bits)
        TcfField.isServiceSpecific -> BooleanCodec.encode(model.isServiceSpecific)
        TcfField.useNonStandardStacks -> BooleanCodec.encode(model.useNonStandardStacks)
        TcfField.specialFeatureOptins -> fixedVector(model.specialFeatureOptins, field.bits)
        TcfField.purposeConsents -> fixedVector(model.purposeConsents, field.bits)
        TcfField.purposeLegitimateInterests -> fixedVector(model.purposeLegitimateInterests, field.bits)
        TcfField.purposeOneTreatment -> BooleanCodec.encode(model.purposeOneTreatment)
        TcfField.publisherCountryCode -> encodeLetters(field, model.publisherCountryCode)
        TcfField.vendorConsents -> ConsentCodec.encode(model.vendorConsents)
        TcfField.vendorLegitimateInterests -> ConsentCodec.encode(model.vendorLegitimateInterests)
        // No publisher restrictions are made: the count is 0.
        TcfField.publisherRestrictions -> BitCodec.encode(IntValue(0), field.bits)
        TcfField.vendorsDisclosed -> ConsentCodec.encode(model.vendorsDisclosed)
        TcfField.vendorsAllowed -> ConsentCodec.encode(model.vendorsAllowed)
        TcfField.publisherConsents -> fixedVector(model.publisherConsents, field.bits)
        TcfField.publisherLegitimateInterests -> fixedVector(model.publisherLegitimateInterests, field.bits)
        TcfField.numCustomPurposes -> BitCodec.encode(IntValue(model.numCustomPurposes), field.bits)
        TcfField.publisherCustomConsents -> fixedVector(model.publisherCustomConsents, model.numCustomPurposes)
        TcfField.publisherCustomLegitimateInterests -> fixedVector(model.publisherCustomLegitimateInterests, model.numCustomPurposes)
    }

    /** Two letters, 6 bits each, A = 0. */
    private fun encodeLetters(field: TcfField, value: String): String {
        val letters = value.uppercase()
        if (letters.length != 2 || letters.any { it !in 'A'..'Z' }) {
            throw TcModelException(field.label, value)
        }
        return letters.map { BitCodec.encode(IntValue(it - 'A'), field.bits / 2) }.joinToString("")
    }

    /** Bit i - 1 for id i, for ids 1 to length. */
    private fun fixedVector(vector: BitVector, length: Int): String {
        if (vector.getMaxId() > length) {
            throw TcModelException("vector", vector.getMaxId(), "above $length")
        }
        return (1..length).joinToString("") { BooleanCodec.encode(vector.has(it)) }
    }

    private fun toBase64Url(bits: String): String {
        val padded = bits.padEnd((bits.length + 7) / 8 * 8, '0')
        val bytes = ByteArray(padded.length / 8) { padded.substring(it * 8, it * 8 + 8).toInt(2).toByte() }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    }
}
