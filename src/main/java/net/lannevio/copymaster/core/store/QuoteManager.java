package net.lannevio.copymaster.core.store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import net.lannevio.copymaster.basic.ProductRepository;
import net.lannevio.copymaster.sqlite.TransitionHistory;

/**
 * The contract lists of the session (guest contract codes, the login's symbols, the default
 * symbols and the user's watch list) and the lookups of the local transaction history.
 */
public class QuoteManager {
    private static final QuoteManager instance = new QuoteManager();

    /** Contract codes of the guest price session. */
    public ArrayList<String> contractCodes = new ArrayList<>();
    /** Symbols of the logged-in session (its tradable contracts), shown besides the watch list. */
    public ArrayList<String> symbols = new ArrayList<>();
    /** The user's watch list. */
    public ArrayList<String> watchlistSymbols = new ArrayList<>();
    /** Codes of the products the gateway lists (trans/getProductList), in its order: the quote page's rows. */
    public ArrayList<String> quoteList = new ArrayList<>();

    public static QuoteManager getInstance() {
        return instance;
    }

    public ArrayList<String> getContractCodes() {
        return contractCodes;
    }

    public ArrayList<String> getSymbols() {
        return symbols;
    }

    /** Codes joined by "|" with a trailing one, e.g. "A|B|". */
    public void saveContractCodes(String codes) {
        contractCodes = split(codes);
    }

    /** Symbols joined by "|" with a trailing one; null clears them. */
    public void setSymbolString(String symbolString) {
        symbols = split(symbolString);
    }

    public void setWatchList(List<String> list) {
        watchlistSymbols = new ArrayList<>(list);
    }

    /**
     * A guest price session starts: the symbols and watch list of an earlier logged-in session are
     * dropped, the guest contract codes and the quote page's codes stay.
     */
    public void start() {
        symbols = new ArrayList<>();
        watchlistSymbols = new ArrayList<>();
    }

    public void reset() {
        contractCodes = new ArrayList<>();
        symbols = new ArrayList<>();
        watchlistSymbols = new ArrayList<>();
    }

    /** The history entry carrying this server reference, or null. */
    public TransitionHistory findByRef(String ref) {
        return ProductRepository.findTransactionByRef(ref);
    }

    public TransitionHistory findByTransactionId(String transactionId) {
        return ProductRepository.findTransaction(transactionId);
    }

    /** Stamps an entry as changed now, before it is stored. */
    public void updateHistory(TransitionHistory history) {
        history.dateLastUpdate = Calendar.getInstance().getTime();
    }

    private static ArrayList<String> split(String joined) {
        ArrayList<String> list = new ArrayList<>();
        if (joined != null) {
            for (String s : Arrays.asList(joined.split("\\|"))) {
                if (!s.isEmpty()) {
                    list.add(s);
                }
            }
        }
        return list;
    }
}
