package net.lannevio.copymaster.bean

/** Order types; the ordinal is the command sent to the server. */
enum class EnOrderType { OP_BUY, OP_SELL, OP_BUY_LIMIT, OP_SELL_LIMIT, OP_BUY_STOP, OP_SELL_STOP }

/** Colour of a price or profit text: rising, falling or neutral. */
enum class TextColor { RISE, FALL, BLACK }

/** The screen another screen was opened from. */
enum class FromActivity { QUOTE, TRADE, CHART }

/** Asset-type filter of the quote list. */
enum class FilterType { ALL, FOREX, BULLION, COMMODITY, INDEX, CRYPTO }

/** Which list the quote screen shows. */
enum class ListType { QUOTELIST, WATCHLIST }

/** Sort order of the quote list. */
enum class SortingType { DEFAULT, CONTRACT_ASC, CONTRACT_DESC, CHANGE_ASC, CHANGE_DESC }

/** Requests handed to the trading service. */
enum class RequestType {
    CREATE_TRADE, CREATE_ORDER, TRADE_CLOSE_POSITION, TRADE_STOP_LIMIT, TRADE_CLOSE_ORDER,
    TRADE_UPDATE_ORDER, CHANGE_PASSWORD
}

/** The account figure shown by default in the account bar. */
enum class AccountDefaultInfo { USABLE_MARGIN, ACCOUNT_BALANCE, CREDIT_LIMIT, EQUITY, FLOATING_PL, MARGIN_RATIO }

/** Wallet record types; a record's type is the ordinal. */
enum class WalletPayType {
    SUBSCRIPTION_EXPEND, SUBSCRIPTION_INCOME, DEPOSIT, WITHDRAW, ADJUST_BALANCE_APPEND,
    ADJUST_BALANCE_REDUCE, REFUND
}
