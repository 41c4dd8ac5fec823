// Stand-in for the ZBar barcode library's scanner: hands the Y800 (grey) frame to ZXing core and returns what it decodes.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {
    private int xDensity = 1, yDensity = 1;
    private SymbolSet results = new SymbolSet(new ArrayList<Symbol>());

    /** Only the scan densities matter to ZXing's reader here: 0 in both directions turns scanning off, as in ZBar. */
    public void setConfig(int symbology, int config, int value) {
        // The symbology argument is ignored, unlike ZBar, which applies each setting to the named
        // symbology.
        if (config == Config.X_DENSITY) xDensity = value;
        else if (config == Config.Y_DENSITY) yDensity = value;
    }

    /** Returns the number of symbols found, or -1 when the image is not grey (ZBar scans Y800/GREY only). */
    public int scanImage(Image image) {
        if (!"Y800".equals(image.format) && !"GREY".equals(image.format)) return -1;
        List<Symbol> found = new ArrayList<Symbol>();
        // Any positive density gives one full pass, not ZBar's scan of every Nth line.
        if (xDensity > 0 || yDensity > 0) {
            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                    0, 0, image.width, image.height, false);
            try {
                for (Result r : new GenericMultipleBarcodeReader(new MultiFormatReader())
                        .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints)) {
                    found.add(new Symbol(r.getText()));
                }
            } catch (NotFoundException e) {
                // no barcode in this frame
            }
        }
        results = new SymbolSet(found);
        return found.size();
    }

    public SymbolSet getResults() {
        return results;
    }

    /** Frees the scanner's results (the real one frees its native scanner). */
    public void destroy() {
        results = new SymbolSet(new ArrayList<Symbol>());
    }
}
