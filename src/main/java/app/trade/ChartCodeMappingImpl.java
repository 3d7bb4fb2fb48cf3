/*
 * Immutable Lombok value pairing a contract code with a chart code for NameValue. It is built
 * through its builder and has value-based equals, hashCode and toString.
 */
package app.trade;

import app.model.NameValue;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Data;
import lombok.experimental.FieldDefaults;

@Data
@Builder
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public final class ChartCodeMappingImpl implements NameValue {
    String contract;
    String chart;

    @Override
    public String getContract() {
        return contract;
    }

    @Override
    public String getChart() {
        return chart;
    }
}
