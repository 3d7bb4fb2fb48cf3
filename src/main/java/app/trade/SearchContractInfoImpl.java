/*
 * Immutable Lombok value holding a contract code with its symbol name in three variants, TC, EN
 * and SC, exposed through the KeyedItem getters. It is built through its builder and has
 * value-based equals, hashCode and toString.
 */
package app.trade;

import app.model.KeyedItem;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Data;
import lombok.experimental.FieldDefaults;

@Data
@Builder
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public final class SearchContractInfoImpl implements KeyedItem {
    String contractCode;
    String symbolNameTC;
    String symbolNameEN;
    String symbolNameSC;

    @Override
    public String getContractCode() {
        return contractCode;
    }

    @Override
    public String getSymbolNameSC() {
        return symbolNameSC;
    }

    @Override
    public String getSymbolNameEN() {
        return symbolNameEN;
    }

    @Override
    public String getSymbolNameTC() {
        return symbolNameTC;
    }
}
