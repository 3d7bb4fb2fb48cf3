/*
 * Turns market events into account state. buildOutputs flattens each processor from the source
 * flow into three action streams: balance updates (group 10, type 1), trade date updates (group 9
 * events carrying tradedate), and a day end action (group 6, type 1 with msgcd1 of 301). reduce
 * folds login responses, trade date updates and balance updates into an immutable
 * AccountRepository, rebuilding it through toBuilder each time. Balance events go through
 * applyAccountBalances, which converts money fields with the login's conversion rate, and through
 * applyAccountNumber. applyLoginInfo is a static helper that fills a login builder from a login
 * message.
 */
package app.trade;

import app.account.AccountLogin;
import app.account.AccountOtherInfo;
import app.account.AccountRepository;
import app.account.AccountSettings;
import app.account.PasswordControl;
import app.protocol.Formats;
import app.stream.update.Action;
import app.stream.update.ActionCreator;
import app.stream.update.BalanceUpdate;
import app.stream.update.ClientEvent;
import app.stream.update.Reducer;
import app.stream.update.StreamProcessor;
import app.stream.update.TradeDayUpdate;
import app.stream.event.MarketEvent;


import io.reactivex.rxjava3.core.Flowable;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.StringTokenizer;

import org.reactivestreams.Processor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every field is final and each method builds a new value from its inputs, so one instance serves
 * as both reducer and stream processor.
 */
public class AccountUpdateService implements Reducer<AccountRepository>,
        StreamProcessor {

    private static final Logger log = LoggerFactory.getLogger(AccountUpdateService.class);
    /**
     * Each emitted processor is itself a publisher of market events, and buildOutputs subscribes
     * to it once per derived stream, three times in all.
     */
    private final Flowable<Processor<MarketEvent, MarketEvent>> source;
    /**
     * Action creator for the day end action; getDayEndKey exposes it so callers can build or match
     * that type, while reduce has no case for it and leaves the state unchanged.
     */
    private final ActionCreator<Object, Action<Object>> dayEndKey = ActionCreator.ofType("AccountUpdateService/dayEnd");
    /**
     * Fallback used by reduce when it receives a null state, built from empty builders of each
     * part so toBuilder and the getters have non-null parts to work on.
     */
    private final AccountRepository defaultState = AccountRepository.builder()
            .setBalanceRecord(AccountSettings.builder().build())
            .setLogin(AccountLogin.builder().build())
            .setOtherInfo(AccountOtherInfo.builder().build())
            .build();

    public AccountUpdateService(final Flowable<Processor<MarketEvent, MarketEvent>> source) {
        this.source = source;
    }

    /**
     * Copies the other-info and sets its name from acn1 only when the event has that key, so an
     * event without it keeps the earlier name.
     */
    public AccountOtherInfo applyAccountNumber(MarketEvent event,
                                               AccountOtherInfo accountOtherInfo) {
        final AccountOtherInfo.AccountOtherInfoBuilder builder = accountOtherInfo.toBuilder();
        Optional.ofNullable(event.get("acn" + "1"))
                .ifPresent(builder::setName);
        return builder.build();
    }

    /**
     * Builds new account settings from the current ones and the event's keys ending in 1. Money
     * fields use the login rate: operator D divides and any other operator multiplies, so bl1 of
     * 100 with rate 4 gives 25 under D and 400 otherwise. Parse failures fall back to per-field
     * defaults rather than failing the whole update. Fields set without a check, such as ac1,
     * sref1 and sync1, take whatever the event holds, null included.
     */
    public AccountSettings applyAccountBalances(MarketEvent event,
            AccountSettings currentAccont, AccountLogin info) {
        // Rate and operator come from the login, so the login must be in place first; the
        // LoginResponse case in reduce passes the freshly received login directly.
        final double convRate = info.getConvRate();
        final String op = info.getConvRateOP();
        final AccountSettings.AccountSettingsBuilder builder = currentAccont.toBuilder();

        // Account Settings
        builder.setAccount(event.get("ac" + "1"));
        builder.setHierarchy(event.get("hier" + "1"));
        builder.setAccountEntity(event.get("ae" + "1"));
        builder.setGroupCode(event.get("gc" + "1"));
        // hedged1 of 1 gives true and any other integer gives false, while text that fails to
        // parse forces false. The setter is skipped when the value is unchanged because the
        // builder already holds the current value.
        if (event.get("hedged" + "1") != null) {
            try {
                boolean hedged = Integer.parseInt(event.get("hedged" + "1")) == 1;
                if (hedged != currentAccont.hedged) {
                    builder.setHedged(hedged);
                }

            } catch (Exception e) {
                builder.setHedged(false);
            }
        }


        // A missing bl1 makes parseDouble throw, as does a null operator at equals, so the balance
        // drops to 0 instead of keeping its earlier value.
        try {
            if (op.equals("D")) {
                builder.setBalance(Formats.round(
                        Double.parseDouble(event.get("bl" + "1")) / convRate,
                        2,
                        2));
            } else {
                builder.setBalance(Formats.round(
                        Double.parseDouble(event.get("bl" + "1")) * convRate,
                        2,
                        2));
            }

        } catch (Exception e) {
            builder.setBalance(0d);
        }

        try {
            if (op.equals("D")) {
                builder.setPe(Formats.round(
                        Double.parseDouble(event.get("pe" + "1")) / convRate,
                        2,
                        2));
            } else {
                builder.setPe(Formats.round(
                        Double.parseDouble(event.get("pe" + "1")) * convRate,
                        2,
                        2));
            }
        } catch (Exception e) {
            builder.setPe(0.0);
        }

        // net1 and type1 go through parseIntOrDefault with 0 and -1 passed as defaults.
        builder.setNet(Formats.parseIntOrDefault(event.get("net" + "1"),
                0));
        builder.setType(Formats.parseIntOrDefault(event.get("type" + "1"),
                -1));
        builder.setMcu(event.get("mcu" + "1"));

        try {
            if (op.equals("D")) {
                builder.setNpm(Formats.round(
                        Double.parseDouble(event.get("npm" + "1")) / convRate,
                        2,
                        2));
            } else {
                builder.setNpm(Formats.round(
                        Double.parseDouble(event.get("npm" + "1")) * convRate,
                        2,
                        2));
            }

        } catch (Exception e) {
            builder.setNpm(0d);
        }

        try {
            if (op.equals("D")) {
                builder.setHpm(Formats.round(
                        Double.parseDouble(event.get("hpm" + "1")) / convRate,
                        2,
                        2));
            } else {
                builder.setHpm(Formats.round(
                        Double.parseDouble(event.get("hpm" + "1")) * convRate,
                        2,
                        2));
            }

        } catch (Exception e) {
            builder.setHpm(0d);
        }

        // alk1 goes through parseIntOrDefault with 0 passed as its default.
        builder.setAlk(Formats.parseIntOrDefault(event.get("alk" + "1"),
                0));

        // Unlike balance, pe, npm and hpm, these four converted fields skip Formats.round and keep
        // the full quotient or product.
        try {
            if (op.equals("D")) {
                builder.setPbl(Double.parseDouble(event.get("pbl" + "1")) / convRate);
            } else {
                builder.setPbl(Double.parseDouble(event.get("pbl" + "1")) * convRate);
            }

        } catch (Exception e) {
            builder.setPbl(0d);
        }

        try {
            if (op.equals("D")) {
                builder.setSbl(Double.parseDouble(event.get("sbl" + "1")) / convRate);
            } else {
                builder.setSbl(Double.parseDouble(event.get("sbl" + "1")) * convRate);
            }

        } catch (Exception e) {
            builder.setSbl(0d);
        }

        try {
            if (op.equals("D")) {
                builder.setLastBl(Double.parseDouble(event.get("lastbl" + "1")) / convRate);
            } else {
                builder.setLastBl(Double.parseDouble(event.get("lastbl" + "1")) * convRate);
            }

        } catch (Exception e) {
            builder.setLastBl(0d);
        }

        try {
            if (op.equals("D")) {
                builder.setDayPl(Double.parseDouble(event.get("daypl" + "1")) / convRate);
            } else {
                builder.setDayPl(Double.parseDouble(event.get("daypl" + "1")) * convRate);
            }

        } catch (Exception e) {
            builder.setDayPl(0d);
        }

        // fser1 is not converted by the rate and falls back to 1 when missing or unparseable.
        try {
            builder.setFser(Double.parseDouble(event.get("fser" + "1")));
        } catch (Exception e) {
            builder.setFser(1d);
        }

        builder.setSref(event.get("sref" + "1"));
        // The flag is reset to false on every balance update, whatever it was before.
        builder.setFlagged(false);
        builder.setSync(event.get("sync" + "1"));

        // Values above zero are scaled from percent to a fraction, so famalert1 of 80 gives 0.8;
        // zero and negative values pass through as parsed, and failures give 0.
        try {
            double famAlert = Double.parseDouble(event.get("famalert" + "1"));
            builder.setFamAlert(famAlert > 0 ? famAlert / 100.0 : famAlert);
        } catch (Exception e) {
            builder.setFamAlert(0d);
        }

        try {
            double famCall = Double.parseDouble(event.get("famcall" + "1"));
            builder.setFamCall(famCall > 0 ? famCall / 100.0 : famCall);
        } catch (Exception e) {
            builder.setFamCall(0d);
        }

        try {
            double famCut = Double.parseDouble(event.get("famcut" + "1"));
            builder.setFamCut(famCut > 0 ? famCut / 100.0 : famCut);
        } catch (Exception e) {
            builder.setFamCut(0d);
        }
        // mll1 and mliu1 are taken unconverted, with 0.1 as the fallback for each.
        try {
            builder.setMll(Double.parseDouble(event.get("mll" + "1")));
        } catch (Exception e) {
            builder.setMll(0.1d);
        }

        try {
            builder.setMliu(Double.parseDouble(event.get("mliu" + "1")));
        } catch (Exception e) {
            builder.setMliu(0.1d);
        }
        try {
            // A parsed value of zero or below becomes 1. An exception from parseDecimal gives 0
            // instead.
            builder.setCr(Formats.parseDecimal(event.get("cr" + "1"),
                    2,
                    2) > 0 ? Formats.parseDecimal(event.get("cr" + "1"),
                    2,
                    2) : 1d);
        } catch (Exception e) {
            builder.setCr(0d);
        }
        // ddelay1 must be a plain integer; anything else, including a missing value, gives 0.
        try {
            builder.setDelay(Integer.parseInt(event.get("ddelay" + "1")));
        } catch (Exception e) {
            builder.setDelay(0);
        }
        // balin1 passes 0 as the default to parseDoubleOrDefault, and the catch also gives 0.
        try {
            builder.setBalin(Formats.parseDoubleOrDefault(event.get("balin" + "1"),
                    0));
        } catch (Exception e) {
            builder.setBalin(0.0);
        }
        try {
            builder.setAbalin(Formats.parseDecimal(event.get("abalin" + "1"),
                    2,
                    2));
        } catch (Exception e) {
            builder.setAbalin(0.0);
        }
        // cl1 is applied only when present; otherwise the value copied from currentAccont stays.
        if (event.get("cl" + "1") != null) {
            builder.setCl(Formats.parseDecimal(event.get("cl" + "1"),
                    2,
                    2));
        }

        // The initial margin is converted like the balance, but only when im1 is present; a
        // failure is logged and the previous margin kept rather than reset.
        try {
            if (event.get("im" + "1") != null) {
                final double im = Formats.parseDecimal(event.get("im" + "1"),
                        2,
                        2);
                if (op.equals("D")) {
                    builder.setInitMargin(im / convRate);
                } else {
                    builder.setInitMargin(im * convRate);
                }
            }
        } catch (Exception e) {
            log.info("error on INIT_MARGIN", e);
        }

        // leverage1 keeps the old value when absent, but a parse failure sets 1.0.
        try {
            if (event.get("leverage" + "1") != null) {
                builder.setLeverage(Formats.parseDecimal(event.get("leverage" + "1"),
                        2,
                        2));
            }
        } catch (Exception e) {
            builder.setLeverage(1.0);
        }

        // sc1 and dc1 overwrite only when present, so absent keys leave the earlier values.
        Optional.ofNullable(event.get("sc" + "1"))
                .ifPresent(builder::setSc);
        Optional.ofNullable(event.get("dc" + "1"))
                .ifPresent(builder::setDc);

        return builder.build();
    }

    public ActionCreator<Object, Action<Object>> getDayEndKey() {
        return dayEndKey;
    }

    /**
     * Fills the given login builder from a login message and returns that same builder for
     * chaining. The state is always set; the other fields are read only when stat equals success.
     * Keys here have no 1 suffix, unlike those read by applyAccountBalances. Each optional key
     * overwrites only when present, so earlier builder values survive an absent key.
     */
    public static AccountLogin.AccountLoginBuilder applyLoginInfo(AccountLogin.AccountLoginBuilder b,
                                                                  MarketEvent event) {
        // login message


        PasswordControl.PasswordControlBuilder pb = PasswordControl.builder();

        final String state = event.get("stat");
        b.setState(state);
        if (Objects.equals(state,
                "success")) {
            Optional.ofNullable(event.get("gc"))
                    .ifPresent(b::setGroupCode);
            Optional.ofNullable(event.get("myid"))
                    .ifPresent(b::setMyid);


            // US month abbreviations make the month text parse regardless of the default locale;
            // when parsing fails, LocalDate.now() is what gets passed to Formats.orDefault as the
            // fallback.
            final DateTimeFormatter fomatter =
                    DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm:ss",
                            Locale.US);
            Optional.ofNullable(event.get("tradedate"))
                    .map((timeMs) -> Formats.orDefault(() -> LocalDate.parse(timeMs,
                            fomatter),
                            LocalDate.now()))
                    .ifPresent(b::setTradeDate);
            Optional.ofNullable(event.get("display_cur"))
                    .ifPresent(b::setDisplayCur);
            // conv_rate passes 0.0 to orDefault as its fallback, and the result becomes the
            // divisor or factor that applyAccountBalances applies to money fields.
            Optional.ofNullable(event.get("conv_rate"))
                    .map((e) -> Formats.orDefault(() -> Double.parseDouble(e),
                            0.0))
                    .ifPresent(b::setConvRate);
            Optional.ofNullable(event.get("conv_rate_op"))
                    .ifPresent(b::setConvRateOP);
            Optional.ofNullable(event.get("web"))
                    .ifPresent(b::setWebBaseLink);
            Optional.ofNullable(event.get("pwdToken"))
                    .ifPresent(b::setPwdToken);
            Optional.ofNullable(event.get("sessionid"))
                    .ifPresent(b::setSessionId);
            Optional.ofNullable(event.get("maxwatchlist"))
                    .map(e -> Formats.orDefault(() -> Integer.parseInt(e),
                            0))
                    .ifPresent(b::setMaxWatchList);
            Optional.ofNullable(event.get("maxmarketsubs"))
                    .map(e -> Formats.orDefault(() -> Integer.parseInt(e),
                            0))
                    .ifPresent(b::setMaxMarketSubs);

            // contractsubs is a comma list; an empty string is skipped because splitting it would
            // yield one empty entry.
            Optional.ofNullable(event.get("contractsubs"))
                    .filter(e -> !e.isEmpty())
                    .map(e -> io.vavr.collection.List.of(e.split(",")).asJava())
                    .ifPresent(b::setContractSubs);
            // Each comma entry is split at its last colon, so ::1:80 gives host ::1 and port 80,
            // and an entry with no colon gets port 0. The port text goes to parseIntOrDefault with
            // 0 as default.
            Optional.ofNullable(event.get("priceagents"))
                    .filter(e -> !e.isEmpty())
                    .map(e -> io.vavr.collection.List.of(e.split(","))
                            .map(a -> PriceAgentConnectionConfig.builder().withHost(a.lastIndexOf(':') < 0 ? a : a.substring(0, a.lastIndexOf(':')))
                                    .withPort(a.lastIndexOf(':') < 0 ? 0 : Formats.parseIntOrDefault(a.substring(a.lastIndexOf(':') + 1), 0)).build())
                            .asJava())
                    .ifPresent(b::setPriceAgentAddresses);

            // tc of exactly ALL sets the all flag with an empty list; otherwise it is split on the
            // bar with empty tokens dropped, so A||B gives A and B with the flag false.
            Optional.ofNullable(event.get("tc"))
                    .ifPresent(e -> {
                        final boolean isAll = Objects.equals("ALL",
                                e);
                        final List<String> result = new ArrayList<>();
                        if (!isAll) {
                            StringTokenizer tok = new StringTokenizer(e,
                                    "|");
                            while (tok.hasMoreElements()) {
                                final String entry = tok.nextToken();
                                if (entry != null && entry.length() > 0) {
                                    result.add(entry);
                                }
                            }
                        }
                        b.setTradableContractAll(isAll);
                        b.setTradableContract(io.vavr.collection.List.ofAll(result).asJava());
                    });

            // first_login counts as true only when it is exactly 1; any other present value gives
            // false.
            Optional.ofNullable(event.get("first_login"))
                    .map(e -> Objects.equals("1",
                            e))
                    .ifPresent(pb::setFirstLogin);

            Optional.ofNullable(event.get("passctrl_sblist"))
                    .ifPresent(pb::setSbList);


            Optional.ofNullable(event.get("passwd_age"))
                    .map(e -> Formats.orDefault(() -> Integer.parseInt(e),
                            0))
                    .ifPresent(pb::setPasswdAge);

            // passctrl_msg is a comma list of key:value pairs such as mnl:8, each split at its
            // first colon only. Unknown keys are ignored. An entry with no colon, or a non-integer
            // value, throws; the exception is logged, the loop stops, and keys set before it stay.
            final String pwdMgs = event.get("passctrl_msg");
            if (pwdMgs != null) {
                try {
                    final String[] entries = pwdMgs.split(",");
                    for (final String entry : entries) {
                        final String[] items = entry.split(":",
                                2);
                        final String k = items[0];
                        final String v = items[1];
                        if ("aro".equals(k)) {
                            pb.setAro("1".equals(v));
                        } else if ("mnl".equals(k)) {
                            pb.setMnl(Integer.parseInt(v));
                        } else if ("mxl".equals(k)) {
                            pb.setMxl(Integer.parseInt(v));
                        } else if ("nol".equals(k)) {
                            pb.setNol(Integer.parseInt(v));
                        } else if ("nou".equals(k)) {
                            pb.setNou(Integer.parseInt(v));
                        } else if ("nod".equals(k)) {
                            pb.setNod(Integer.parseInt(v));
                        } else if ("nos".equals(k)) {
                            pb.setNos(Integer.parseInt(v));
                        } else if ("mad".equals(k)) {
                            pb.setMad(Integer.parseInt(v));
                        }
                    }
                } catch (Exception e) {
                    log.error("error on parsing password control {}",
                            pwdMgs,
                            e);
                }

            }
        }

        // Set outside the success branch, so a failed login still gets a password control holding
        // only builder defaults.
        b.setPasswordControl(pb.build());

        return b;
    }

    /**
     * Each handled case returns a new repository built from the last one; unmatched types,
     * including the day end action, return lastState itself.
     */
    @Override
    public AccountRepository reduce(AccountRepository lastState,
                                    Action<?> action) {
        if (lastState == null) {
            lastState = defaultState;
        }

        switch (action.getType()) {
            case "LoginResponse"     : {
                AccountRepository.AccountRepositoryBuilder b = lastState.toBuilder();

                // Picks the first group 10, type 1 event in the response, the same filter
                // buildOutputs uses for balance updates.
                final ClientEvent.LoginResponse payload =
                        (ClientEvent.LoginResponse) action
                        .getPayload();
                final Optional<MarketEvent> accountInfo = payload
                        .getEvents()
                        .stream()
                        .filter((e) -> e.getMessageGroup() == 10 && e.getMessageType() == 1)
                        .findFirst();

                // The new login is stored first and then passed to applyAccountBalances directly,
                // so the conversion uses the rate just received. The builder b is reused after
                // afterLogin is built, so the result carries the new login plus the new balance
                // and other-info parts; without such an event, afterLogin is returned with only
                // the login changed.
                b.setLogin(payload.getLogin());
                final AccountRepository afterLogin = b.build();

                return accountInfo
                        .map(m35 -> b.setBalanceRecord(applyAccountBalances(m35,
                                afterLogin.getBalanceRecord(),
                                payload.getLogin()))
                                .setOtherInfo(applyAccountNumber(m35,
                                        afterLogin.getOtherInfo()))
                                .build())
                        .orElse(afterLogin);


            } case "TradeDayUpdate" : {
                // The payload is cast to LocalDate; only the login's trade date changes, and every
                // other part is copied.
                final LocalDate payload = (LocalDate) action.getPayload();
                return lastState
                        .toBuilder()
                        .setLogin(
                                lastState
                                        .getLogin()
                                        .toBuilder()
                                        .setTradeDate(payload)
                                        .build())
                        .build();
            } case "BalanceUpdate"   : {
                // Converts with the login already in state, so a balance update that arrives
                // before any login uses the default login's rate and operator.
                final MarketEvent payload = (MarketEvent) action.getPayload();

                return lastState.toBuilder()
                        .setBalanceRecord(applyAccountBalances(payload,
                                lastState.getBalanceRecord(),
                                lastState.getLogin()))
                        .setOtherInfo(applyAccountNumber(payload,
                                lastState.getOtherInfo()))
                        .build();

            } default                :
                break;

        }

        return lastState;
    }

    /**
     * Derives three action streams from the source and merges them; mergeArray interleaves items
     * as they arrive, so no order holds between the streams.
     */
    @Override
    public Flowable<? extends Action<?>> buildOutputs(final Flowable<? extends
            Action<?>> pastActions) {

        // Поток событий изменения баланс на счете
        final Flowable<BalanceUpdate> balanceUpdates =
                source
                        .flatMap((event) -> Flowable
                                .fromPublisher(event)
                                .filter((ev) -> ev.getMessageGroup() == 10 && ev
                                        .getMessageType() == 1)
                                .map((balanceUpdate) -> {
                                    // Wraps the whole event as the payload, which
                                    // applyAccountBalances later reads key by key.
                                    return BalanceUpdate
                                            .builder()
                                            .setPayload(balanceUpdate)
                                            .build();
                                }));

        // Trade dates here go through Formats.parseLocalDate, not the pattern that applyLoginInfo
        // uses for the same key.
        final Flowable<TradeDayUpdate> tradeDayUpdates = source
                .flatMap((event) -> Flowable
                        .fromPublisher(event)
                        .filter((ev) -> ev.getMessageGroup() == 9)
                        .filter((ev) -> ev.get("tradedate") != null)
                        .map(e -> e.get("tradedate"))
                        .map((img) -> Formats.parseLocalDate(img))
                        .map(entry -> TradeDayUpdate.builder()
                                .setTradeDate(entry)
                                .build()));

        // Поток смены торгового дня
        final Flowable<Action<Object>> dayEnd =
                source
                        .flatMap((event) -> Flowable
                                .fromPublisher(event)
                                .filter((ev) -> ev.getMessageGroup() == 6 && ev
                                        .getMessageType() == 1)
                                .filter((ev) -> Objects.equals(ev.get(
                                        "msgcd1"),
                                        "301"))
                                .map((ev) -> dayEndKey.apply(new Object())));

        // The day end action carries a fresh empty Object as payload; each of the three streams
        // flattens every processor separately.
        return Flowable.mergeArray(balanceUpdates,
                tradeDayUpdates,
                dayEnd);
    }
}
