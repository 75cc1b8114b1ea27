/*
 * Encodes a string as a PDF417 barcode in ZXing's BitMatrix format. encode applies the optional
 * hints to a PDF417 encoder, and encodeMatrix builds the barcode logic. It rotates the module grid
 * when its orientation differs from the requested area and picks the largest whole-number scale
 * that fits. toBitMatrix then copies the result into a bit matrix surrounded by a margin.
 */
package barcode.pdf417;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.pdf417.encoder.PDF417;

import java.nio.charset.Charset;
import java.util.Map;

public final class Pdf417Writer implements Writer {

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height)
            throws WriterException {
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents,
            BarcodeFormat format,
            int width,
            int height,
            Map<EncodeHintType, ?> hints) throws WriterException {
        // Only the format check throws for a wrong format; every other size decision is made in
        // encodeMatrix.
        if (format != BarcodeFormat.PDF_417) {
            throw new IllegalArgumentException("Can only encode PDF_417, but got "
                    + format);
        }

        PDF417 encoder = new PDF417();
        // Defaults used when no hints are given: a 30-module margin on every side and error
        // correction level 2.
        int margin = 30;
        int errorCorrectionLevel = 2;

        if (hints != null) {
            if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
                // Hint values are read through toString, so either a Boolean or a string such as
                // "true" is accepted; any other text becomes false.
                encoder.setCompact(Boolean.valueOf(hints.get(EncodeHintType.PDF417_COMPACT).toString()));
            }
            if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
                // The value must match a Compaction constant name exactly, or valueOf throws
                // IllegalArgumentException.
                encoder.setCompaction(Compaction.valueOf(hints.get(EncodeHintType.PDF417_COMPACTION).toString()));
            }
            if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
                Dimensions dimensions =
                        (Dimensions) hints.get(EncodeHintType.PDF417_DIMENSIONS);
                encoder.setDimensions(dimensions.getMaxCols(),
                        dimensions.getMinCols(),
                        dimensions.getMaxRows(),
                        dimensions.getMinRows());
            }
            if (hints.containsKey(EncodeHintType.MARGIN)) {
                // A non-numeric margin or error-correction hint throws NumberFormatException out
                // of encode.
                margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
            }
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                errorCorrectionLevel = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
                Charset encoding = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
                encoder.setEncoding(encoding);
            }
        }
        return encodeMatrix(encoder, contents, errorCorrectionLevel, width, height, margin);
    }

    public static BitMatrix toBitMatrix(byte[][] input, int margin) {
        // Reads the width from the first row, so the input must have at least one row and all rows
        // the same length.
        int matrixWidth = input[0].length;
        int matrixHeight = input.length;
        int outputWidth = matrixWidth + 2 * margin;
        int outputHeight = matrixHeight + 2 * margin;
        BitMatrix output = new BitMatrix(outputWidth, outputHeight);
        // Upside down
        output.clear();
        // Input row y2 goes to output row height-margin-1-y2, so the first input row lands at the
        // bottom. Example: 3 rows with margin 2 give height 7, and rows 0, 1 and 2 are written to
        // 4, 3 and 2.
        for (int y = output.getHeight() - margin - 1, y2 = 0;
             y >= margin && y2 < matrixHeight;
             y--, y2++) {
            for (int x2 = 0; x2 < matrixWidth; x2++) {
                // Only cells equal to 1 are set; every other value stays clear after the clear
                // call above.
                if (input[y2][x2] == 1) {
                    output.set(x2 + margin, y);
                }
            }
        }
        return output;
    }

    public static BitMatrix encodeMatrix(PDF417 encoder,
            String contents,
            int errorCorrectionLevel,
            int width,
            int height,
            int margin) throws WriterException {
        encoder.generateBarcodeLogic(contents, errorCorrectionLevel);

        // Scale 1 by 4 makes each barcode row four pixels tall, and this first matrix is used only
        // to compare shapes and choose the scale.
        byte[][] scaleMatrix = encoder.getBarcodeMatrix().getScaledMatrix(1, 4);

        boolean rotated = false;
        // Rotates when a portrait request meets a barcode that is wider than tall, or a landscape
        // request meets one that is taller than wide. Example: width 100, height 300 and a matrix
        // 60 wide and 20 tall gives true != false, so it is rotated.
        if ((height > width) != (scaleMatrix[0].length < scaleMatrix.length)) {
            scaleMatrix = rotate90(scaleMatrix);
            rotated = true;
        }

        int scaleX = width / scaleMatrix[0].length;
        int scaleY = height / scaleMatrix.length;
        // The smaller ratio wins so both axes fit. Example: width 200, height 100 and a 50 by 20
        // matrix give min(4, 5) = 4.
        int scale = scaleX < scaleY ? scaleX : scaleY;

        // At scale 0 or 1 the unscaled 1 by 4 matrix is kept, even if it is larger than the
        // requested width or height.
        if (scale > 1) {
            scaleMatrix =
                    encoder.getBarcodeMatrix().getScaledMatrix(scale, scale * 4);
            if (rotated) {
                // The matrix is regenerated from the encoder's unrotated grid, so the rotation
                // decided above has to be applied again.
                scaleMatrix = rotate90(scaleMatrix);
            }
        }

        return toBitMatrix(scaleMatrix, margin);
    }

    public static byte[][] rotate90(byte[][] input) {
        // The output swaps the dimensions, and the input's top row becomes the rightmost column.
        // Example: a 2-row, 3-column input gives 3 rows and 2 columns.
        byte[][] output = new byte[input[0].length][input.length];
        for (int y = 0; y < input.length; y++) {
            int outY = input.length - y - 1;
            for (int x = 0; x < input[0].length; x++) {
                output[x][outY] = input[y][x];
            }
        }
        return output;
    }
}
