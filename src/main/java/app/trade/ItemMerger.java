package app.trade;

import app.stream.event.MarketEvent;

import java.util.function.BinaryOperator;

/**
 * Merges two events: fields of the first that the second lacks are copied into the second, which
 * is kept.
 */
public final class ItemMerger implements BinaryOperator<MarketEvent>
{
    /**
     * Holds no state, so one shared instance serves every caller.
     */
    public static final ItemMerger INSTANCE = new ItemMerger();

    private ItemMerger()
    {
    }
    
    @Override
    public final MarketEvent apply(final MarketEvent first, final MarketEvent second)
    {
        first.getBody().forEach(second.getBody()::putIfAbsent);
        return second;
    }
}
