// Stand-in for the ZBar barcode library's result set.
package net.sourceforge.zbar;

import java.util.AbstractList;
import java.util.List;

public class SymbolSet extends AbstractList<Symbol> {
    private final List<Symbol> symbols;

    SymbolSet(List<Symbol> symbols) {
        this.symbols = symbols;
    }

    /**
     * Indexed get is extra here; ZBar's own SymbolSet is only iterated.
     */
    @Override
    public Symbol get(int i) {
        return symbols.get(i);
    }

    @Override
    public int size() {
        return symbols.size();
    }
}
