/*
 * Sends trading requests over a shared message stream, waits for the matching replies, and folds
 * incoming account events into an immutable trade repository. Each AsyncThunk built in the
 * constructor takes the first Processor that updates emits, pushes one MarketEvent into it, and
 * reads replies back from that same processor, correlating them by pid and by a later npid. Most
 * thunks finish only once the portfolio snapshot published through the session BehaviorProcessor
 * shows the resulting order or position. buildOutputs turns unsolicited group-8 and group-6 events
 * into actions, and reduce applies them by copying the affected sorted maps and storing
 * unmodifiable views. The static apply helpers read indexed keys such as "price3" from one event
 * to fill a single row, and both the reducer and buildPositionUpdate use them.
 */
package app.trade;

import app.protocol.Formats;
import am.ik.yavi.core.ConstraintViolation;
import am.ik.yavi.core.ConstraintViolations;

import app.model.CommentedItem;
import app.model.LineItem;
import app.model.OrderSummary;
import app.model.TradeDetail;
import app.model.TradeItem;
import app.model.TradeOrder;
import app.model.TradeRecord;
import app.model.TradeSummary;

import app.account.AccountLogin;
import app.account.Contract;
import app.account.ContractInfo;
import app.account.ContractPrice;
import app.account.Liquidation;
import app.account.OrderRecord;
import app.account.PortfolioSnapshot;
import app.account.Position;
import app.account.TradeRepository;

import app.stream.event.MarketEvent;
import app.client.trade.message.MessageSigner;

import app.protocol.IntPair;

import app.stream.update.Action;
import app.stream.update.ActionCreator;
import app.stream.update.AsyncThunk;
import app.stream.update.CancelledOrderUpdate;
import app.stream.update.ClientEvent;
import app.stream.update.OrderIdList;
import app.stream.update.PositionUpdate;
import app.stream.update.Reducer;
import app.stream.update.StreamProcessor;
import app.stream.update.WorkingOrderUpdateAction;


import io.netty.buffer.ByteBuf;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.processors.BehaviorProcessor;

import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.reactivestreams.Processor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Plays two roles: as a StreamProcessor, buildOutputs turns raw events into actions, and as a
 * Reducer, reduce applies them to a TradeRepository. The thunks never call reduce themselves; they
 * read state only through sessionSupplier and watch sessionProcessor for the snapshot that shows
 * their result.
 */
public class TradeService implements Reducer<TradeRepository>, StreamProcessor {

  /**
   * Used by the reducer and the apply helpers to report rows or references that fail to parse, so
   * a bad row is logged and skipped rather than aborting the whole event.
   */
  private static final Logger log = LoggerFactory.getLogger("TradeService");

  /**
   * Empty repository that reduce falls back to when it is handed a null state. Reductions return
   * new instances built through toBuilder rather than changing this one, so it keeps serving as
   * the starting point.
   */
  private final TradeRepository state = TradeRepository.builder().build();

  /**
   * Each call reads the newest StateUpdate held by the session processor. A thunk reads it once
   * per request, so contract lookups, validation and request fields all come from one snapshot.
   */
  private final Supplier<PortfolioSnapshot> sessionSupplier;

  /**
   * Takes a TradeDetail, sends a "new" entry order in group 4, and resolves to an
   * AddOrderRequestReplyImpl parsed from the reply XML once the new order appears among the
   * working orders.
   */
  private final AsyncThunk<TradeDetail, AddOrderRequestReplyImpl, ?> addOrderOp;
  /**
   * Every thunk subscribes with firstOrError, so it uses only the first Processor emitted, both
   * for writing its request and for reading replies. buildOutputs instead flatMaps over every
   * processor emitted.
   */
  private final Flowable<Processor<MarketEvent, MarketEvent>> updates;
  /**
   * Takes a TradeItem naming an existing working order and sends an "amend" for it; resolves like
   * addOrderOp once the referenced order is listed.
   */
  private final AsyncThunk<TradeItem, AddOrderRequestReplyImpl, ?> editOrderOp;
  /**
   * Takes a CommentedItem and sends a cancel; resolves to an EmptyHandler only after a 403 reply
   * and the order's removal from the working orders.
   */
  private final AsyncThunk<CommentedItem, EmptyHandler, ?> cancelOrderOp;
  /**
   * Takes a TradeRecord, sends a signed group-5 market deal, and waits for the opened position and
   * any attached limit or stop orders before resolving.
   */
  private final AsyncThunk<TradeRecord, AddDealRequestReply, ?> addDealOp;
  /**
   * Takes a TradeSummary naming an open position and places an opposite-side order carrying
   * take-profit and stop-loss prices; it waits only for the references the reply reports.
   */
  private final AsyncThunk<TradeSummary, EditDealOcoPairReply, ?> editDealOCOPairOp;
  /**
   * Takes an OrderSummary naming one position, sends a signed liquidation for it, and resolves
   * straight from the reply XML without waiting on state.
   */
  private final AsyncThunk<OrderSummary, LiquidateMultipleReplyEntryImpl, ?> liquidateOp;
  /**
   * Takes a TradeOrder describing a side, contract and amount, sends a signed liquidation without
   * a position reference, and collects every market-liquidation row in the reply.
   */
  private final AsyncThunk<TradeOrder, LiquidateMultipleReplyImpl, ?> liquidateMultipleOp;
  /**
   * Carries an (order ref, id) pair; buildOutputs creates it from group-6 replies with msgcd1 609,
   * and reduce stores the pair in both ref mappings.
   */
  private final ActionCreator<IntPair<Integer, Integer>, Action<IntPair<Integer, Integer>>>
      executedOrderKey;

  /**
   * Builds every thunk eagerly, but nothing is sent at this point: each lambda runs only when
   * AsyncThunk invokes it, and the message goes out only after the returned Single is subscribed
   * and updates has emitted a processor. secretKeyReference is read at signing time, so a key
   * swapped in later is used for later requests, while ctxId stays fixed.
   */
  public TradeService(
      Flowable<Processor<MarketEvent, MarketEvent>> updates,
      BehaviorProcessor<StoreSubscriber.StateUpdate<PortfolioSnapshot>> sessionProcessor,
      AtomicReference<ByteBuf> secretKeyReference,
      String ctxId,
      Scheduler scheduler) {
    this.updates = updates;
    // BehaviorProcessor.getValue returns null until a first value arrives, so the session
    // processor must hold a StateUpdate before any thunk or position update calls this supplier.
    this.sessionSupplier = () -> sessionProcessor.getValue().getState();

    // Order of work: look up market data, validate, build and send the request, then filter the
    // reply stream down to one decisive event. The XML in that event is parsed, and the parsed
    // reply is held back until the snapshot shows the new working order.
    this.addOrderOp =
        new AsyncThunk<>(
            "TradeService/addOrder",
            (order, session) ->
                updates
                    .firstOrError()
                    .flatMap(
                        emitter -> {
                          // A single snapshot is read here so that the contract, its info and its
                          // price all come from the same state.
                          PortfolioSnapshot snapshot = sessionSupplier.get();
                          // The contract, its info and its price are all keyed by the request's
                          // contract code; a missing entry in any of the three maps sends the
                          // request to the CONTRACT_NOT_FOUND branch at the end.
                          Contract contract =
                              snapshot.getMarket().getContracts().get(order.getContractCode());
                          ContractInfo contractInfo =
                              snapshot.getMarket().getContractInfos().get(order.getContractCode());
                          ContractPrice contractPrice =
                              snapshot.getMarket().getPrices().get(order.getContractCode());
                          // All three lookups must succeed: validation needs the contract and its
                          // info, and the reference rate needs the live price.
                          if (contract != null && contractPrice != null && contractInfo != null) {
                            // Only the first violation is reported, as an ApiException built from
                            // its message key and message, and nothing is sent when validation
                            // fails.
                            ConstraintViolations validation =
                                OrderValidation2.validate(contract, contractInfo).validate(order);
                            if (!validation.isValid()) {
                              ConstraintViolation error = validation.get(0);
                              return Single.error(new ApiException(error.messageKey(), error.message()));
                            }
                            // Formats a price to the contract's digit count, rounding HALF_UP, and
                            // toPlainString keeps exponent notation out of the wire text. With 3
                            // digits, 1.23456 becomes "1.235" and -1 becomes "-1.000".
                            Function<BigDecimal, String> numberParser =
                                n ->
                                    n.setScale(contract.getDigits(), RoundingMode.HALF_UP)
                                        .toPlainString();
                            // BigDecimal.valueOf starts from the double's shortest decimal text,
                            // so 1.005 becomes "1.005" and then rounds HALF_UP to "1.01"; 2
                            // becomes "2.00".
                            String amount =
                                BigDecimal.valueOf(order.getAmount())
                                    .setScale(2, RoundingMode.HALF_UP)
                                    .toPlainString();

                            // Group 4 here matches the group that the reply stream filters on
                            // below, so replies come back on the same group as the request.
                            MarketEvent request = new MarketEvent(4, 1);
                            request.put("order", "new");
                            request.put("gc", snapshot.getAccountState().getLogin().getGroupCode());
                            request.put("ac", snapshot.getAccountState().getLogin().getMyid());
                            request.put(
                                "accountID", snapshot.getAccountState().getLogin().getMyid());
                            // The side is sent as "B" or "S"; the reply XML's Buy_Sell is later
                            // read back against "B".
                            request.put("b/s", order.isBuyOrSell() ? "B" : "S");
                            request.put(
                                "price", numberParser.apply(BigDecimal.valueOf(order.getPrice())));
                            request.put("contract", order.getContractCode());
                            request.put("amount", amount);
                            request.put("cs", String.valueOf(contract.getContractSize()));
                            // otype is "0" when the order is flagged limit-or-stop and "1"
                            // otherwise; applyOrderFields reads the stored s/l value back with the
                            // same 0 test.
                            request.put("otype", order.isLimitOrStop() ? "0" : "1");
                            request.put("goodtil", String.valueOf(order.getGoodTill()));
                            request.put("gtdate", "");
                            request.put("gttime", "");
                            request.put("profitgood", String.valueOf(order.getTakeProfitGoodTill()));
                            request.put("cutgood", String.valueOf(order.getStopLossGoodTill()));
                            // Any refOrder other than "-1" marks the order as liquidating that
                            // reference and adds a liqref entry.
                            request.put("liqmethod", !"-1".equals(order.getRefOrder()) ? "3" : "-1");
                            if (!"-1".equals(order.getRefOrder())) {
                              // The reference pairs with the formatted amount and a trailing
                              // comma: refOrder "123" with amount "1.00" gives "123|1.00,".
                              // applyOrderFields drops the empty piece when it splits this text on
                              // commas.
                              request.put("liqref", order.getRefOrder() + "|" + amount + ",");
                            }
                            request.put("comment", "");
                            // ocoref carries the same reference as liqmethod above, including the
                            // literal "-1" when there is none.
                            request.put("ocoref", order.getRefOrder());
                            request.put("liqrate", "-1");
                            request.put("trail", "-1");
                            // The reference rate is the side that the order would trade against:
                            // ask for a buy, bid for a sell, formatted to the contract's digits.
                            request.put(
                                "refrate",
                                numberParser.apply(
                                    BigDecimal.valueOf(
                                        order.isBuyOrSell()
                                            ? contractPrice.getAsk()
                                            : contractPrice.getBid())));
                            // The reply filter below compares incoming pid values with the request
                            // id read again at 187.
                            request.put("pid", session.getRequestId());
                            // An absent take-profit is still sent, as -1 formatted to the
                            // contract's digits, for example "-1.00000" with 5 digits, rather than
                            // leaving the key out.
                            request.put(
                                "profitrate",
                                numberParser.apply(
                                    BigDecimal.valueOf(
                                        order.isTakeProfitPresent() ? order.getTakeProfitPrice() : -1))); // profit rate
                            request.put(
                                "cutrate",
                                numberParser.apply(
                                    BigDecimal.valueOf(
                                        order.isStopLossPresent() ? order.getStopLossPrice() : -1)));

                            // The request is pushed into the processor first, and the reply stream
                            // is built from that same processor right after.
                            emitter.onNext(request);
                            // Replies are matched against this id, or against the npid learned
                            // later from a reply.
                            String requestPid = session.getRequestId();
                            // Per-request state shared by the operators below: pid holds the
                            // replacement id once a reply announces one, and code holds the last
                            // code seen. AtomicReference gives the lambdas a mutable holder they
                            // can capture.
                            AtomicReference<String> pid = new AtomicReference<>("");
                            AtomicReference<String> code = new AtomicReference<>("");
                            // Replies are handled on the given scheduler. The first filter keeps
                            // group-4 events whose pid equals the request id, or the npid once one
                            // is known; an empty pid never matches at this stage, because the
                            // isEmpty check comes first.
                            return Flowable.fromPublisher(emitter)
                                .observeOn(scheduler)
                                .filter(e -> e.getMessageGroup() == 4)
                                .filter(
                                    evt ->
                                        Objects.equals(evt.get("pid"), requestPid)
                                            || (!pid.get().isEmpty()
                                                && pid.get().equals(evt.get("pid")))) // filter other
                                // request msg
                                .doOnNext(
                                    evt -> {
                                      // Codes are sticky: an event without a code inherits the
                                      // last one seen, so a code-less follow-up after a 200 is
                                      // still treated as belonging to the 200 phase.
                                      String nextCode = evt.get("code");
                                      if (nextCode != null) {
                                        code.set(nextCode);
                                      }
                                      // Until a 200 has been seen, npid is not adopted and the
                                      // listener is not told anything; events pass on to the next
                                      // filter either way.
                                      if (!"200".equals(code.get())) {
                                        return;
                                      }

                                      // Adopting npid lets later events that carry only the
                                      // replacement id pass the pid filter. For example, a reply
                                      // with pid=req, code 200 and npid X makes a later event with
                                      // pid=X pass.
                                      String newPid = evt.get("npid");
                                      if (newPid != null) {
                                        pid.set(newPid);
                                      }

                                      // notify the status listener
                                      if (order.isReceiveUpdate()
                                          && order.getReceiveUpdate() != null) {
                                        String msg = evt.get("msg");
                                        int status = evt.getMessageType();
                                        if (evt.getMessageType() == 3) {
                                          status =
                                              "accept".equals(evt.get("reply"))
                                                  ? TraderOrderStatus.TRADER_RECEIVE_ORDER_MSG_SUCCESS
                                                      .getStatus()
                                                  : TraderOrderStatus
                                                      .TRADER_RECEIVE_ORDER_MSG_REJECT.getStatus();
                                        }

                                        // The listener runs synchronously on the scheduler thread
                                        // inside doOnNext, so an exception thrown from accept ends
                                        // the request with that error.
                                        OrderStatusUpdate pendingAction =
                                            OrderStatusUpdate.builder()
                                                .status(status)
                                                .description(msg)
                                                .build();
                                        // The listener is called only when isReceiveUpdate is set
                                        // and a listener is actually attached.
                                        order.getReceiveUpdate().accept(pendingAction);
                                      }
                                    })
                                .filter(
                                    e -> {
                                      // Codes 300, 400 and 403 always pass this filter, so they
                                      // reach the decision step whatever their message type.
                                      String nextCode = e.get("code");
                                      if (Objects.equals(nextCode, "300")) {
                                        return true;
                                      }

                                      if ((Objects.equals(nextCode, "400")
                                          || Objects.equals(nextCode, "403"))) {
                                        return true;
                                      }

                                      // Any other event passes only if its message type is not 1,
                                      // 2, 4 or 5. A code-200 type-1 event is dropped as progress,
                                      // while a code-200 type-3 event passes.
                                      return !(e.getMessageType() == 1
                                          || e.getMessageType() == 2
                                          || e.getMessageType() == 4
                                          || e.getMessageType() == 5);
                                    })
                                .flatMap(
                                    evt -> {
                                      // Decides the outcome from the first event to get this far;
                                      // firstOrError at the end takes only that one.
                                      String nextCode = evt.get("code");
                                      String msg = evt.get("msg");
                                      String code1 = evt.get("msgcd1");
                                      boolean accepted = false;

                                      // Only a type-3 event can count as accepted, and only when
                                      // its reply field is exactly "accept".
                                      if (evt.getMessageType() == 3) {
                                        accepted = "accept".equals(evt.get("reply"));
                                      }

                                      // Anything that is neither code 300 nor an accepted type 3
                                      // fails. Code 200 fails with key "917"; every other code,
                                      // such as 400 or 403, fails with the event's msgcd1, and the
                                      // raw body is attached in both cases.
                                      if (!Objects.equals(nextCode, "300") && !accepted) {
                                        if (Objects.equals(nextCode, "200")) {
                                          return Flowable.error(
                                              new ApiException("917", msg, evt.getBody()));
                                        }
                                        return Flowable.error(
                                            new ApiException(code1, msg, evt.getBody()));
                                      }

                                      // A missing msgxml makes the StringReader constructor throw
                                      // a NullPointerException, which the catch below turns into
                                      // the error.
                                      String msgxml = evt.get("msgxml");
                                      DocumentBuilderFactory dbf =
                                          DocumentBuilderFactory.newInstance();
                                      try {
                                        // With this feature set, any reply document that contains
                                        // a DOCTYPE fails to parse and ends in the catch.
                                        dbf.setFeature(
                                            "http://apache.org/xml/features/disallow-doctype-decl",
                                            true);
                                        DocumentBuilder db = dbf.newDocumentBuilder();
                                        InputSource is = new InputSource();
                                        is.setCharacterStream(new StringReader(msgxml));
                                        Document doc = db.parse(is);

                                        // Reads the text of the first element with the given tag
                                        // anywhere in the document. A missing tag makes item(0)
                                        // return null, and the resulting NullPointerException is
                                        // caught below.
                                        Function<String, String> getAttr =
                                            tag ->
                                                doc.getElementsByTagName(tag).item(0).getTextContent();
                                        // Only an "Entry Order" reply is accepted here; any other
                                        // type ends the request with a bare Exception.
                                        String name = getAttr.apply("Order_Type");
                                        if (!Objects.equals(name, "Entry Order")) {
                                          return Flowable.error(new Exception());
                                        }

                                        String ref = getAttr.apply("Order_Ref");
                                        // Order_Ref must be an integer, both for the working-order
                                        // key check and because a non-numeric value throws
                                        // NumberFormatException into the catch.
                                        int or = Integer.parseInt(ref);
                                        // wait until the new order shows up in the working orders
                                        Flowable<StoreSubscriber.StateUpdate<PortfolioSnapshot>>
                                            waitUpdate =
                                            sessionProcessor
                                                .filter(
                                                    s ->
                                                        s.getState()
                                                            .getTrades()
                                                            .getWorkingOrders()
                                                            .containsKey(or))
                                                .timeout(30, TimeUnit.SECONDS, scheduler);

                                        // The reply object is built at once, so any unparsable
                                        // field fails immediately, but it is emitted only after
                                        // waitUpdate's first item. BehaviorProcessor replays its
                                        // latest snapshot to new subscribers, so an order that is
                                        // already listed releases the reply at once; otherwise 30
                                        // seconds without a matching snapshot ends in a
                                        // TimeoutException.
                                        return Flowable.just(
                                                AddOrderRequestReplyImpl.builder()
                                                    .orderNo(ref)
                                                    .contractCode(getAttr.apply("Contract"))
                                                    .buyOrSell(
                                                        Objects.equals(
                                                            getAttr.apply("Buy_Sell"), "B"))
                                                    .requestPrice(
                                                        new BigDecimal(
                                                            getAttr.apply("Requested_Price"))
                                                            .doubleValue())
                                                    .amount(
                                                        new BigDecimal(getAttr.apply("Amount"))
                                                            .doubleValue())
                                                    .ocoRef(getAttr.apply("OCO_Ref"))
                                                    .takeProfitPrice(
                                                        new BigDecimal(
                                                            getAttr.apply("Limit_Order_Price"))
                                                            .doubleValue())
                                                    .stopLossPrice(
                                                        new BigDecimal(
                                                            getAttr.apply("Stop_Order_Price"))
                                                            .doubleValue())
                                                    .build())
                                            .delaySubscription(waitUpdate);
                                      } catch (Exception e) {
                                        // Failures here are wrapped in RuntimeException before
                                        // being passed on as the Single's error.
                                        return Flowable.error(new RuntimeException(e));
                                      }
                                    })
                                .firstOrError();
                          } else {
                            // Reached when the contract, its info or its price is missing from the
                            // snapshot; nothing is sent in that case.
                            return Single.error(
                                new ApiException(
                                    ErrorCode.CONTRACT_NOT_FOUND, "Contract not found!"));
                          }
                        }));

    // Same request and reply pattern as addOrderOp, but the contract, side, order type,
    // liquidation settings and OCO reference come from the stored working order. Only the price,
    // amount, good-till values, order type and time in force come from the request.
    this.editOrderOp =
        new AsyncThunk<>(
            "TradeService/editOrder",
            (order, session) ->
                updates
                    .firstOrError()
                    .flatMap(
                        emitter -> {
                          // The stored working order and the market data are read from one
                          // snapshot.
                          PortfolioSnapshot snapshot = sessionSupplier.get();
                          OrderRecord editExisting;
                          try {
                            // A non-numeric order number ends the request with the raw
                            // NumberFormatException; nothing is sent.
                            int id = Integer.parseInt(order.getOrderNo());
                            editExisting = snapshot.getTrades().getWorkingOrders().get(id);
                          } catch (Exception e) {
                            return Single.error(e);
                          }
                          // The order must currently be listed in the working orders; it cannot be
                          // amended otherwise.
                          if (editExisting == null) {
                            return Single.error(
                                new ApiException(ErrorCode.ORDER_NOT_FOUND, "order not found!"));
                          }
                          // Market data is looked up by the stored order's contract code; the
                          // request does not name a contract.
                          Contract contract =
                              snapshot.getMarket().getContracts().get(editExisting.getContractCode());
                          ContractInfo contractInfo =
                              snapshot.getMarket().getContractInfos().get(editExisting.getContractCode());
                          ContractPrice contractPrice =
                              snapshot.getMarket().getPrices().get(editExisting.getContractCode());
                          // Every one of the three entries must be present, as in addOrderOp.
                          if (contract != null && contractPrice != null && contractInfo != null) {
                            // Only the amount validator runs here, unlike the full validation used
                            // for a new order.
                            ConstraintViolations validation =
                                TradeOrderValidators.buildAmountValidator(contract, contractInfo)
                                    .validate(order);
                            if (!validation.isValid()) {
                              ConstraintViolation error = validation.get(0);
                              return Single.error(new ApiException(error.messageKey(), error.message()));
                            }
                            Function<BigDecimal, String> numberParser =
                                n ->
                                    n.setScale(contract.getDigits(), RoundingMode.HALF_UP)
                                        .toPlainString();
                            String amount =
                                BigDecimal.valueOf(order.getAmount())
                                    .setScale(2, RoundingMode.HALF_UP)
                                    .toPlainString();

                            // Same group as the original order, so the reply stream filters on
                            // group 4 as before.
                            MarketEvent request = new MarketEvent(4, 1);
                            // orderno is sent exactly as given, with no reformatting, even though
                            // it was parsed above for the lookup.
                            request.put("orderno", order.getOrderNo());
                            request.put("order", "amend");
                            request.put("gc", snapshot.getAccountState().getLogin().getGroupCode());
                            request.put("ac", snapshot.getAccountState().getLogin().getMyid());
                            request.put(
                                "accountID", snapshot.getAccountState().getLogin().getMyid());
                            // The side is taken from the stored order, so an amend cannot flip buy
                            // and sell.
                            request.put("b/s", editExisting.isBuyOrSell() ? "B" : "S");
                            request.put(
                                "price", numberParser.apply(BigDecimal.valueOf(order.getPrice())));
                            request.put("contract", editExisting.getContractCode());
                            request.put("amount", amount);
                            request.put("cs", String.valueOf(contract.getContractSize()));
                            request.put("otype", editExisting.isLimitOrStop() ? "0" : "1");
                            request.put("goodtil", String.valueOf(order.getGoodTill()));
                            request.put("gtdate", "");
                            request.put("gttime", "");
                            request.put("profitgood", String.valueOf(order.getTakeProfitGoodTill()));
                            request.put("cutgood", String.valueOf(order.getStopLossGoodTill()));
                            // The stored liquidation method is resent as an integer string; a
                            // method that could not be parsed is stored and sent as "-1".
                            request.put(
                                "liqmethod",
                                Integer.toString(editExisting.getLiquidationMethod()));
                            // Only method 3 carries a liqref, rebuilt from the stored liquidation
                            // list joined with commas and no trailing comma. Refs 5 and 7 give the
                            // form "5|a,7|b", where a and b are the stored amounts.
                            if (editExisting.getLiquidationMethod() == 3) {
                              request.put(
                                  "liqref",
                                  editExisting.getLiquidation().stream()
                                      .map(
                                          liquidation ->
                                              liquidation.getRef() + "|" + liquidation.getAmount())
                                      .collect(Collectors.joining(",")));
                            }
                            request.put("comment", "");
                            // The order type and time in force come from the request, while otype
                            // above still comes from the stored order.
                            request.put("ordertype", Integer.toString(order.getOrderType()));
                            request.put("tif", Integer.toString(order.getTimeInForce()));
                            // The stored OCO reference is sent as an integer string;
                            // applyOrderFields defaults it to -1 when it cannot be parsed.
                            request.put("ocoref", Integer.toString(editExisting.getOcoRef()));
                            request.put("liqrate", "-1");
                            request.put("trail", "-1");

                            // The reference rate uses the stored side: ask for a buy and bid for a
                            // sell.
                            request.put(
                                "refrate",
                                numberParser.apply(
                                    BigDecimal.valueOf(
                                        editExisting.isBuyOrSell()
                                            ? contractPrice.getAsk()
                                            : contractPrice.getBid())));

                            // The reply chain below matches against the same request id.
                            request.put("pid", session.getRequestId());
                            request.put(
                                "profitrate",
                                numberParser.apply(
                                    BigDecimal.valueOf(
                                        order.isTakeProfitPresent()
                                            ? order.getTakeProfitPrice()
                                            : -1))); // profit rate
                            request.put(
                                "cutrate",
                                numberParser.apply(
                                    BigDecimal.valueOf(
                                        order.isStopLossPresent() ? order.getStopLossPrice() : -1)));

                            // The amend goes out on the same processor that the replies are read
                            // from.
                            emitter.onNext(request);
                            String requestPid = session.getRequestId();
                            AtomicReference<String> pid = new AtomicReference<>("");
                            AtomicReference<String> code = new AtomicReference<>("");
                            // The reply handling is step for step the same as in addOrderOp: pid
                            // or npid matching, sticky codes, listener notification after a 200,
                            // the 300/400/403 filter, and the accept test.
                            return Flowable.fromPublisher(emitter)
                                .observeOn(scheduler)
                                .filter(e -> e.getMessageGroup() == 4)
                                .filter(
                                    evt ->
                                        Objects.equals(evt.get("pid"), requestPid)
                                            || (!pid.get().isEmpty()
                                                && pid.get().equals(evt.get("pid")))) // filter other
                                // request msg
                                .doOnNext(
                                    evt -> {
                                      // An event without a code keeps the last known code.
                                      String nextCode = evt.get("code");
                                      if (nextCode != null) {
                                        code.set(nextCode);
                                      }
                                      // Nothing past this point runs until a 200 has been seen.
                                      if (!"200".equals(code.get())) {
                                        return;
                                      }

                                      // A replacement pid widens the reply filter for later
                                      // events.
                                      String newPid = evt.get("npid");
                                      if (newPid != null) {
                                        pid.set(newPid);
                                      }

                                      // notify the status listener
                                      if (order.isReceiveUpdate()
                                          && order.getReceiveUpdate() != null) {
                                        // Status mapping as in addOrderOp: type 3 becomes SUCCESS
                                        // or REJECT by its reply field, and any other type is
                                        // passed through.
                                        String msg = evt.get("msg");
                                        int status = evt.getMessageType();
                                        if (evt.getMessageType() == 3) {
                                          status =
                                              "accept".equals(evt.get("reply"))
                                                  ? TraderOrderStatus.TRADER_RECEIVE_ORDER_MSG_SUCCESS
                                                  .getStatus()
                                                  : TraderOrderStatus
                                                      .TRADER_RECEIVE_ORDER_MSG_REJECT.getStatus();
                                        }

                                        OrderStatusUpdate pendingAction =
                                            OrderStatusUpdate.builder()
                                                .status(status)
                                                .description(msg)
                                                .build();
                                        // Runs synchronously on the scheduler thread; an exception
                                        // it throws errors the request.
                                        order.getReceiveUpdate().accept(pendingAction);
                                      }
                                    })
                                .filter(
                                    e -> {
                                      // Codes 300, 400 and 403 always reach the decision step.
                                      String nextCode = e.get("code");
                                      if (Objects.equals(nextCode, "300")) {
                                        return true;
                                      }

                                      if ((Objects.equals(nextCode, "400")
                                          || Objects.equals(nextCode, "403"))) {
                                        return true;
                                      }

                                      // Otherwise message types 1, 2, 4 and 5 are treated as
                                      // progress and dropped.
                                      return !(e.getMessageType() == 1
                                          || e.getMessageType() == 2
                                          || e.getMessageType() == 4
                                          || e.getMessageType() == 5);
                                    })
                                .flatMap(
                                    evt -> {
                                      // Only code 300 or an accepted type-3 reply leads on to XML
                                      // parsing.
                                      String nextCode = evt.get("code");
                                      String msg = evt.get("msg");
                                      String code1 = evt.get("msgcd1");
                                      boolean accepted = false;

                                      if (evt.getMessageType() == 3) {
                                        accepted = "accept".equals(evt.get("reply"));
                                      }

                                      // A rejected reply fails with key "917" for code 200 and
                                      // with msgcd1 for any other code.
                                      if (!Objects.equals(nextCode, "300") && !accepted) {
                                        if (Objects.equals(nextCode, "200")) {
                                          return Flowable.error(
                                              new ApiException("917", msg, evt.getBody()));
                                        }
                                        return Flowable.error(
                                            new ApiException(code1, msg, evt.getBody()));
                                      }

                                      // The parsing setup matches addOrderOp, including the
                                      // refusal of DOCTYPE declarations.
                                      String msgxml = evt.get("msgxml");
                                      DocumentBuilderFactory dbf =
                                          DocumentBuilderFactory.newInstance();
                                      try {
                                        dbf.setFeature(
                                            "http://apache.org/xml/features/disallow-doctype-decl",
                                            true);
                                        DocumentBuilder db = dbf.newDocumentBuilder();
                                        InputSource is = new InputSource();
                                        is.setCharacterStream(new StringReader(msgxml));
                                        Document doc = db.parse(is);

                                        Function<String, String> getAttr =
                                            tag ->
                                                doc.getElementsByTagName(tag).item(0).getTextContent();
                                        // Even for an amend, the reply must describe an "Entry
                                        // Order".
                                        String name = getAttr.apply("Order_Type");
                                        if (!Objects.equals(name, "Entry Order")) {
                                          return Flowable.error(new Exception());
                                        }

                                        String ref = getAttr.apply("Order_Ref");
                                        // When Order_Ref names an order that the latest snapshot
                                        // already lists, such as the amended order itself, the
                                        // replayed BehaviorProcessor value ends the wait at once.
                                        int or = Integer.parseInt(ref);
                                        Flowable<StoreSubscriber.StateUpdate<PortfolioSnapshot>>
                                            waitUpdate =
                                            sessionProcessor
                                                .filter(
                                                    s ->
                                                        s.getState()
                                                            .getTrades()
                                                            .getWorkingOrders()
                                                            .containsKey(or))
                                                .timeout(30, TimeUnit.SECONDS, scheduler);

                                        // The amend resolves to the same reply type as a new
                                        // order, built from the XML fields.
                                        return Flowable.just(
                                            AddOrderRequestReplyImpl.builder()
                                                .orderNo(ref)
                                                .contractCode(getAttr.apply("Contract"))
                                                .buyOrSell(
                                                    Objects.equals(getAttr.apply("Buy_Sell"), "B"))
                                                .requestPrice(
                                                    new BigDecimal(
                                                        getAttr.apply("Requested_Price"))
                                                        .doubleValue())
                                                .amount(
                                                    new BigDecimal(getAttr.apply("Amount"))
                                                        .doubleValue())
                                                .ocoRef(getAttr.apply("OCO_Ref"))
                                                .takeProfitPrice(
                                                    new BigDecimal(
                                                        getAttr.apply("Limit_Order_Price"))
                                                        .doubleValue())
                                                .stopLossPrice(
                                                    new BigDecimal(
                                                        getAttr.apply("Stop_Order_Price"))
                                                        .doubleValue())
                                                .build())
                                            .delaySubscription(waitUpdate);
                                      } catch (Exception e) {
                                        // Unlike addOrderOp, the caught exception is passed on
                                        // unwrapped.
                                        return Flowable.error(e);
                                      }
                                    })
                                .firstOrError();
                          } else {
                            return Single.error(
                                new ApiException(
                                    ErrorCode.CONTRACT_NOT_FOUND, "Contract not found!"));
                          }
                        }));
    // Sends a group-2 cancel and waits for the first group-4 reply carrying the same pid. The
    // outcome is decided by that one reply's code.
    this.cancelOrderOp =
        new AsyncThunk<>(
            "TradeService/cancelOrder",
            (cancelPayload, session) ->
                updates
                    .firstOrError()
                    .flatMap(
                        emitter -> {
                          // The cancel needs only the login and the stored working order, not any
                          // market data.
                          PortfolioSnapshot snapshot = sessionSupplier.get();

                          AccountLogin account = snapshot.getAccountState().getLogin();

                          OrderRecord order;
                          try {
                            // A non-numeric order number ends the request with the raw exception
                            // before anything is sent.
                            int id = Integer.parseInt(cancelPayload.getOrderNo());
                            order = snapshot.getTrades().getWorkingOrders().get(id);
                          } catch (Exception e) {
                            return Single.error(e);
                          }
                          // An order that is not listed fails with an empty message.
                          if (order == null) {
                            return Single.error(
                                new ApiException(ErrorCode.ORDER_NOT_FOUND, ""));
                          }

                          // Unlike the other thunks, this request is built with group 2, yet its
                          // replies are still filtered on group 4 below.
                          MarketEvent request = new MarketEvent(2, 73);
                          request.put(
                              "accountID", snapshot.getAccountState().getLogin().getMyid());
                          request.put("type", "1");
                          request.put("reply", "accept");
                          request.put("comment", cancelPayload.getComment());
                          // otype mirrors the stored order's limit-or-stop flag, encoded the same
                          // way as in a new order.
                          request.put("otype", order.isLimitOrStop() ? "0" : "1");
                          request.put("order", "cancel");
                          request.put("gc", account.getGroupCode());
                          request.put("ac", account.getMyid());
                          // The order number goes out as the caller's text, not the parsed
                          // integer.
                          request.put("orderno", cancelPayload.getOrderNo());

                          request.put("pid", session.getRequestId());

                          // The request is sent before the reply stream is built on the same
                          // processor.
                          emitter.onNext(request);

                          String requestPid = session.getRequestId();
                          // Replies match on the exact pid only: there is no npid tracking and no
                          // status listener here. The timeout sits after the filters, so unrelated
                          // events do not restart it, and the first matching reply must arrive
                          // within 30 seconds.
                          return Flowable.fromPublisher(emitter)
                              .observeOn(scheduler)
                              .filter(e -> e.getMessageGroup() == 4)
                              .filter(
                                  evt ->
                                      Objects.equals(
                                          evt.get("pid"), requestPid)) // filter other request msg
                              .timeout(30, TimeUnit.SECONDS, scheduler)
                              .firstOrError();
                        })
                    .flatMap(
                        evt -> {
                          // Runs on the single reply chosen above.
                          String nextCode = evt.get("code");
                          String msg = evt.get("msg");
                          String code1 = evt.get("msgcd1");
                          // This parse cannot fail here, because the same text was already parsed
                          // successfully before sending.
                          int orderNo = Integer.parseInt(cancelPayload.getOrderNo());

                          // Only code 403 counts as a successful cancel; the EmptyHandler is
                          // released once a snapshot no longer lists the order. This timeout has
                          // no scheduler argument, so RxJava runs it on its computation scheduler.
                          if (Objects.equals(nextCode, "403")) {
                            // wait until the order leaves the working orders
                            return Single.just(new EmptyHandler())
                                .delaySubscription(
                                    sessionProcessor
                                        .filter(
                                            data ->
                                                !data.getState()
                                                    .getTrades()
                                                    .getWorkingOrders()
                                                    .containsKey(orderNo))
                                        .timeout(30, TimeUnit.SECONDS)
                                        .firstOrError());
                          }

                          // Any other code, including 200 or 300, ends the cancel with an
                          // ApiException keyed by msgcd1 and carrying the raw body.
                          return Single.error(new ApiException(code1, msg, evt.getBody()));
                        }));
    // Sends a signed group-5 market deal. It then waits for a "Market Order" reply and for the
    // snapshot to show the opened position together with any limit or stop orders the reply
    // references.
    this.addDealOp =
        new AsyncThunk<>(
            "TradeService/addDeal",
            (deal, session) ->
                updates
                    .firstOrError()
                    .flatMap(
                        emitter -> {
                          // One snapshot supplies the contract and its info for validation and
                          // formatting.
                          PortfolioSnapshot snapshot = sessionSupplier.get();
                          Contract contract =
                              snapshot.getMarket().getContracts().get(deal.getContractCode());
                          ContractInfo contractInfo =
                              snapshot.getMarket().getContractInfos().get(deal.getContractCode());
                          // No price lookup is needed here, because the deal sends no reference
                          // rate.
                          if (contract != null && contractInfo != null) {
                            // Validation failures report only the first violation and stop the
                            // deal before anything is sent.
                            ConstraintViolations validation =
                                OrderValidation.validator(contract, contractInfo).validate(deal);
                            if (!validation.isValid()) {
                              ConstraintViolation error = validation.get(0);
                              return Single.error(new ApiException(error.messageKey(), error.message()));
                            }
                            // Prices are formatted to the contract's digit count with HALF_UP
                            // rounding, as in the order thunks.
                            Function<BigDecimal, String> numberParser =
                                n ->
                                    n.setScale(contract.getDigits(), RoundingMode.HALF_UP)
                                        .toPlainString();
                            // The amount is rounded to 2 places; the same text goes into both
                            // amount and reqamount.
                            String amount =
                                BigDecimal.valueOf(deal.getAmount())
                                    .setScale(2, RoundingMode.HALF_UP)
                                    .toPlainString();

                            // Group 5 is also what the reply stream filters on below.
                            MarketEvent request = new MarketEvent(5, 1);
                            request.put("gc", snapshot.getAccountState().getLogin().getGroupCode());
                            request.put("ac", snapshot.getAccountState().getLogin().getMyid());
                            request.put(
                                "accountID", snapshot.getAccountState().getLogin().getMyid());
                            request.put("b/s", deal.isBuyOrSell() ? "B" : "S");
                            request.put(
                                "price", numberParser.apply(BigDecimal.valueOf(deal.getPrice())));
                            request.put("contract", deal.getContractCode());
                            request.put("amount", amount);
                            request.put("reqamount", amount);
                            request.put("cs", String.valueOf(contract.getContractSize()));
                            request.put("liqmethod", "-1");
                            request.put("comment", "");
                            request.put("autogen", "");
                            request.put("pid", session.getRequestId());
                            // The accepted pip range goes out as plain text, so 3 becomes "3".
                            request.put("mktrange", String.valueOf(deal.getAcceptPips()));
                            // A take-profit sends its formatted price together with lgoodtil. An
                            // absent one sends lprice "-1" and leaves lgoodtil out entirely.
                            if (deal.isTakeProfitPresent()) {
                              request.put(
                                  "lprice",
                                  numberParser.apply(BigDecimal.valueOf(deal.getTakeProfitPrice())));
                              request.put("lgoodtil", String.valueOf(deal.getTakeProfitGoodTill()));
                            } else {
                              request.put("lprice", "-1");
                            }

                            // The stop-loss is encoded the same way: sprice with sgoodtil, or just
                            // "-1".
                            if (deal.isStopLossPresent()) {
                              request.put(
                                  "sprice",
                                  numberParser.apply(BigDecimal.valueOf(deal.getStopLossPrice())));
                              request.put("sgoodtil", String.valueOf(deal.getStopLossGoodTill()));
                            } else {
                              request.put("sprice", "-1");
                            }
                            request.put("bUnrestrictedMarket", "false");
                            // The caller's price tag is passed through unchanged.
                            request.put("tag", deal.getPriceTag());
                            // The send time in milliseconds is added before signing, so it is
                            // covered by the checksum.
                            request.put("ctime", String.valueOf(System.currentTimeMillis()));

                            // sign the request with the shared secret
                            String payload = MessageSigner.serialize(request);
                            // Formats.md5 hashes the serialized message, then ctxId, then the
                            // current key's readable bytes decoded as UTF-8. Netty's
                            // ByteBuf.toString(Charset) leaves the reader index unchanged, so the
                            // key can be read again for every request. An empty reference makes
                            // get() return null, and the request then fails with a
                            // NullPointerException.
                            String sum =
                                Formats.md5(
                                    payload
                                        + ctxId
                                        + secretKeyReference.get().toString(StandardCharsets.UTF_8));
                            // sum is added only after serialization, so it does not cover itself.
                            // Any field put after this line would be sent without being covered by
                            // the checksum.
                            request.put("sum", sum);

                            // The signed deal is pushed into the processor before its replies are
                            // read.
                            emitter.onNext(request);
                            // Replies are matched against this id, or against an npid announced
                            // later.
                            String id = session.getRequestId();
                            AtomicReference<String> pid = new AtomicReference<>("");
                            AtomicReference<String> code = new AtomicReference<>("");
                            // Same reply handling as the order thunks, but on group 5: pid or npid
                            // matching, sticky codes, listener notification after a 200, and the
                            // 300/400/403 filter.
                            return Flowable.fromPublisher(emitter)
                                .observeOn(scheduler)
                                .filter(e -> e.getMessageGroup() == 5)
                                .filter(
                                    evt ->
                                        Objects.equals(evt.get("pid"), id)
                                            || (!pid.get().isEmpty()
                                                && pid.get().equals(evt.get("pid")))) // filter other
                                // request msg
                                .doOnNext(
                                    evt -> {
                                      // Codes are carried forward across events that lack one.
                                      String nextCode = evt.get("code");
                                      if (nextCode != null) {
                                        code.set(nextCode);
                                      }
                                      // npid and the listener are ignored until a 200 has been
                                      // seen.
                                      if (!"200".equals(code.get())) {
                                        return;
                                      }

                                      // A replacement pid lets follow-up events through the filter
                                      // above.
                                      String newPid = evt.get("npid");
                                      if (newPid != null) {
                                        pid.set(newPid);
                                      }

                                      // notify the status listener
                                      if (deal.isReceiveUpdate()
                                          && deal.getReceiveUpdate() != null) {
                                        // A type-3 event is mapped to SUCCESS or REJECT by its
                                        // reply field; any other message type is passed through as
                                        // the status.
                                        String msg = evt.get("msg");
                                        int status = evt.getMessageType();
                                        if (evt.getMessageType() == 3) {
                                          status =
                                              "accept".equals(evt.get("reply"))
                                                  ? TraderOrderStatus.TRADER_RECEIVE_ORDER_MSG_SUCCESS
                                                  .getStatus()
                                                  : TraderOrderStatus
                                                      .TRADER_RECEIVE_ORDER_MSG_REJECT.getStatus();
                                        }

                                        OrderStatusUpdate pendingAction =
                                            OrderStatusUpdate.builder()
                                                .status(status)
                                                .description(msg)
                                                .build();
                                        // An exception thrown by the listener ends the deal with
                                        // that error.
                                        deal.getReceiveUpdate().accept(pendingAction);
                                      }
                                    })
                                .filter(
                                    e -> {
                                      // Codes 300, 400 and 403 pass straight to the decision.
                                      String nextCode = e.get("code");
                                      if (Objects.equals(nextCode, "300")) {
                                        return true;
                                      }

                                      if ((Objects.equals(nextCode, "400")
                                          || Objects.equals(nextCode, "403"))) {
                                        return true;
                                      }

                                      // Without one of those codes, message types 1, 2, 4 and 5
                                      // are dropped.
                                      return !(e.getMessageType() == 1
                                          || e.getMessageType() == 2
                                          || e.getMessageType() == 4
                                          || e.getMessageType() == 5);
                                    })
                                .flatMap(
                                    evt -> {
                                      // lref and sref come from the reply event's own fields, not
                                      // from the XML; they name the limit and stop orders placed
                                      // alongside the deal.
                                      String nextCode = evt.get("code");
                                      String msg = evt.get("msg");
                                      String lref = evt.get("lref");
                                      String sref = evt.get("sref");
                                      String code1 = evt.get("msgcd1");
                                      boolean accepted = false;

                                      if (evt.getMessageType() == 3) {
                                        accepted = "accept".equals(evt.get("reply"));
                                      }

                                      // The failure rules match the order thunks: code 200 gives
                                      // key "917", any other rejected code gives msgcd1.
                                      if (!Objects.equals(nextCode, "300") && !accepted) {
                                        if (Objects.equals(nextCode, "200")) {
                                          return Flowable.error(
                                              new ApiException("917", msg, evt.getBody()));
                                        }
                                        return Flowable.error(
                                            new ApiException(code1, msg, evt.getBody()));
                                      }

                                      // A missing or DOCTYPE-bearing msgxml fails parsing and is
                                      // turned into the error by the catch.
                                      String msgxml = evt.get("msgxml");
                                      DocumentBuilderFactory dbf =
                                          DocumentBuilderFactory.newInstance();
                                      try {
                                        dbf.setFeature(
                                            "http://apache.org/xml/features/disallow-doctype-decl",
                                            true);
                                        DocumentBuilder db = dbf.newDocumentBuilder();
                                        InputSource is = new InputSource();
                                        is.setCharacterStream(new StringReader(msgxml));
                                        Document doc = db.parse(is);

                                        Function<String, String> getAttr =
                                            tag ->
                                                doc.getElementsByTagName(tag).item(0).getTextContent();
                                        // A deal reply must be a "Market Order"; any other type
                                        // ends with a bare Exception.
                                        String name = getAttr.apply("Order_Type");
                                        if (!Objects.equals(name, "Market Order")) {
                                          return Flowable.error(new Exception());
                                        }

                                        // Open_Ref is the key of the opened position in the
                                        // positions map.
                                        String ref = getAttr.apply("Open_Ref");
                                        int or = Integer.parseInt(ref);
                                        // "-1" and a missing lref both mean no limit order. A
                                        // present but non-numeric lref throws
                                        // NumberFormatException into the catch, and "-1" parses to
                                        // -1, which is never used because hasLRef is false.
                                        boolean hasLRef = lref != null && !Objects.equals(lref, "-1");
                                        int lor = lref != null ? Integer.parseInt(lref) : 0;
                                        // sref follows the same rules for the stop order.
                                        boolean hasSRef = sref != null && !Objects.equals(sref, "-1");
                                        int sor = sref != null ? Integer.parseInt(sref) : 0;
                                        // wait for the position and its limit / stop orders
                                        Flowable<StoreSubscriber.StateUpdate<PortfolioSnapshot>>
                                            waitUpdate =
                                            sessionProcessor
                                                .filter(
                                                    s -> {
                                                      // The position must be listed, and every reference
                                                      // that is present must also appear among the working
                                                      // orders. With lref "-1" and sref "77", the wait
                                                      // ends once position Open_Ref and working order 77
                                                      // both show.
                                                      TradeRepository state =
                                                          s.getState().getTrades();
                                                      return state.getPositions().containsKey(or)
                                                          && (!hasLRef
                                                          || state
                                                              .getWorkingOrders()
                                                              .containsKey(lor))
                                                          && (!hasSRef
                                                          || state
                                                              .getWorkingOrders()
                                                              .containsKey(sor));
                                                    })
                                                .timeout(30, TimeUnit.SECONDS, scheduler);

                                        // requestPrice echoes the caller's price, while
                                        // executedPrice comes from the XML. The limit and stop
                                        // prices are parsed even when no reference is present, so
                                        // the XML must still carry those tags.
                                        return Flowable.just(
                                            AddDealRequestReply.builder()
                                                .orderNo(ref)
                                                .contractCode(getAttr.apply("Contract"))
                                                .buyOrSell(Objects.equals(getAttr.apply("Buy_Sell"), "B"))
                                                .requestPrice(deal.getPrice())
                                                .executedPrice(
                                                    new BigDecimal(getAttr.apply("Execution_Price"))
                                                        .doubleValue())
                                                .amount(
                                                    new BigDecimal(getAttr.apply("Amount"))
                                                        .doubleValue())
                                                .limitOrderPresent(hasLRef)
                                                .takeProfitPrice(
                                                    new BigDecimal(getAttr.apply("Limit_Order_Price"))
                                                        .doubleValue())
                                                .stopOrderPresent(hasSRef)
                                                .stopLossPrice(
                                                    new BigDecimal(getAttr.apply("Stop_Order_Price"))
                                                        .doubleValue())
                                                .build())
                                            .delaySubscription(waitUpdate);
                                      } catch (Exception e) {
                                        // Parse failures and timeouts from the wait reach the
                                        // caller unwrapped.
                                        return Flowable.error(e);
                                      }
                                    })
                                .firstOrError();
                          }
                          // Reached when the contract or its info is missing; nothing is sent in
                          // that case.
                          return Single.error(
                              new ApiException(
                                  ErrorCode.CONTRACT_NOT_FOUND, "Contract not found!"));
                        }));
    // Places an order on the opposite side of an existing position, sized to the whole position,
    // with liquidation method 3 pointing at that position and the take-profit and stop-loss prices
    // attached. Success waits only for the limit and stop references the reply reports.
    this.editDealOCOPairOp =
        new AsyncThunk<>(
            "TradeService/editDealOCOPair",
            (request, session) -> {
              return updates
                  .firstOrError()
                  .flatMap(
                      emitter -> {
                        // The position and the contract are read from one snapshot.
                        PortfolioSnapshot snapshot = sessionSupplier.get();

                        // A non-numeric order number is logged and leaves position null, so it is
                        // reported below as ORDER_NOT_FOUND rather than as a parse error.
                        Position position = null;
                        try {
                          position =
                              snapshot
                                  .getTrades()
                                  .getPositions()
                                  .get(Integer.parseInt(request.getOrderNo()));
                        } catch (Exception e) {
                          log.error("cannot parse int", e);
                        }

                        // The order number must name an open position, not a working order.
                        if (position == null) {
                          return Single.error(
                              new ApiException(ErrorCode.ORDER_NOT_FOUND, "order not found!"));
                        }

                        // The contract comes from the position's own contract code, not from the
                        // request.
                        Contract contract =
                            snapshot.getMarket().getContracts().get(position.getContract());

                        if (contract == null) {
                          return Single.error(
                              new ApiException(
                                  ErrorCode.CONTRACT_NOT_FOUND, "Contract not found!"));
                        }

                        // The live price supplies the order price below.
                        ContractPrice contractPrice =
                            snapshot.getMarket().getPrices().get(position.getContract());

                        Function<BigDecimal, String> numberParser =
                            n ->
                                n.setScale(contract.getDigits(), RoundingMode.HALF_UP)
                                    .toPlainString();
                        // The amount is the full position quantity rounded to 2 places, so the
                        // pair covers the whole position: 1.005 lots becomes "1.01".
                        String amount =
                            BigDecimal.valueOf(position.getQuantity())
                                .setScale(2, RoundingMode.HALF_UP)
                                .toPlainString();

                        // Group 4 matches the reply filter below.
                        MarketEvent req = new MarketEvent(4, 1);
                        req.put("accountID", snapshot.getAccountState().getLogin().getMyid());
                        req.put("pid", session.getRequestId());

                        req.put("gc", snapshot.getAccountState().getLogin().getGroupCode());
                        req.put("ac", snapshot.getAccountState().getLogin().getMyid());
                        req.put("contract", contract.getContractCode());
                        req.put("order", "new");
                        // The order takes the opposite side, selling a long position and buying a
                        // short one.
                        req.put("b/s", position.isBuy() ? "S" : "B");
                        // A long position is priced at the bid and a short one at the ask,
                        // formatted to the contract's digits.
                        req.put(
                            "price",
                            numberParser.apply(
                                BigDecimal.valueOf(
                                    position.isBuy()
                                        ? contractPrice.getBid()
                                        : contractPrice.getAsk())));
                        req.put("amount", amount);
                        // A present good-till value is clamped at 0, so -5 is sent as "0"; an
                        // absent one is sent as "-1".
                        req.put(
                            "lgoodtil",
                            request.isTakeProfitPresent()
                                ? Integer.toString(Math.max(request.getTakeProfitGoodTill(), 0))
                                : "-1");
                        req.put(
                            "sgoodtil",
                            request.isStopLossPresent()
                                ? Integer.toString(Math.max(request.getStopLossGoodTill(), 0))
                                : "-1");
                        req.put("trail", "-1");
                        // Method 3 with "positionId|amount" ties the order to this position, for
                        // example "42|1.00"; unlike addOrderOp there is no trailing comma.
                        req.put("liqmethod", "3");
                        req.put("liqref", position.getPositionId() + "|" + amount);
                        // The open amount, price and side describe the position being protected;
                        // the entry price is formatted to the contract's digits.
                        req.put("openamount", amount);
                        req.put(
                            "openprice",
                            numberParser.apply(
                                BigDecimal.valueOf(
                                    position.getEntryPrice()))); // open price

                        req.put("openb/s", position.isBuy() ? "B" : "S");
                        // An absent take-profit is sent as zero at the contract's scale, for
                        // example "0.000" with 3 digits, not as -1 as in the other thunks.
                        req.put(
                            "pricel",
                            numberParser.apply(
                                request.isTakeProfitPresent()
                                    ? BigDecimal.valueOf(request.getTakeProfitPrice())
                                    : BigDecimal.ZERO));
                        // An absent stop-loss is likewise sent as zero at the contract's scale.
                        req.put( // stop price
                            "prices",
                            numberParser.apply(
                                request.isStopLossPresent()
                                    ? BigDecimal.valueOf(request.getStopLossPrice())
                                    : BigDecimal.ZERO));
                        req.put("liqoco", "1");

                        // The request is pushed into the processor before its replies are read.
                        emitter.onNext(req);

                        // Replies are matched against this id, or against an npid announced later.
                        String requestPid = session.getRequestId();
                        AtomicReference<String> pid = new AtomicReference<>("");
                        AtomicReference<String> code = new AtomicReference<>("");

                        // The reply filtering is the same as in the order thunks: group 4, pid or
                        // npid, sticky codes, listener after a 200, and the 300/400/403 filter.
                        return Flowable.fromPublisher(emitter)
                            .observeOn(scheduler)
                            .filter(e -> e.getMessageGroup() == 4)
                            .filter(
                                e ->
                                    Objects.equals(e.get("pid"), requestPid)
                                        || (!pid.get().isEmpty()
                                        && pid.get().equals(e.get("pid")))) // filter other
                            // request msg
                            .doOnNext(
                                evt -> {
                                  // An event without a code keeps the previous one.
                                  String nextCode = evt.get("code");
                                  if (nextCode != null) {
                                    code.set(nextCode);
                                  }
                                  // No npid and no listener notification before a 200.
                                  if (!"200".equals(code.get())) {
                                    return;
                                  }

                                  // The replacement pid is adopted for later matching.
                                  String newPid = evt.get("npid");
                                  if (newPid != null) {
                                    pid.set(newPid);
                                  }

                                  // notify the status listener
                                  if (request.isReceiveUpdate()
                                      && request.getReceiveUpdate() != null) {
                                    // The status is the message type, or SUCCESS or REJECT for
                                    // type 3 according to reply.
                                    String msg = evt.get("msg");
                                    int status = evt.getMessageType();
                                    if (evt.getMessageType() == 3) {
                                      status =
                                          "accept".equals(evt.get("reply"))
                                              ? TraderOrderStatus.TRADER_RECEIVE_ORDER_MSG_SUCCESS
                                              .getStatus()
                                              : TraderOrderStatus.TRADER_RECEIVE_ORDER_MSG_REJECT
                                                  .getStatus();
                                    }

                                    OrderStatusUpdate pendingAction =
                                        OrderStatusUpdate.builder()
                                            .status(status)
                                            .description(msg)
                                            .build();
                                    // A failing listener ends the request with its exception.
                                    request.getReceiveUpdate().accept(pendingAction);
                                  }
                                })
                            .filter(
                                e -> {
                                  // Codes 300, 400 and 403 always pass.
                                  String nextCode = e.get("code");
                                  if (Objects.equals(nextCode, "300")) {
                                    return true;
                                  }

                                  if ((Objects.equals(nextCode, "400")
                                      || Objects.equals(nextCode, "403"))) {
                                    return true;
                                  }

                                  // Other events of message types 1, 2, 4 and 5 are dropped.
                                  return !(e.getMessageType() == 1
                                      || e.getMessageType() == 2
                                      || e.getMessageType() == 4
                                      || e.getMessageType() == 5
                                  );
                                })
                            .flatMap(
                                e -> {
                                  // The first event to reach this point decides the outcome.
                                  String nextCode = e.get("code");
                                  String msg = e.get("msg");
                                  String code1 = e.get("msgcd1");
                                  boolean accepted = false;

                                  if (e.getMessageType() == 3) {
                                    accepted = "accept".equals(e.get("reply"));
                                  }

                                  // A rejection gives key "917" on code 200 and msgcd1 otherwise.
                                  if (!Objects.equals(nextCode, "300") && !accepted) {
                                    if (Objects.equals(nextCode, "200")) {
                                      return Flowable.error(
                                          new ApiException(
                                              "917",
                                              msg,
                                              e.getBody()));
                                    }
                                    return Flowable.error(
                                        new ApiException(code1, msg, e.getBody()));
                                  }

                                  // No XML is read here; the result comes only from the lref and
                                  // sref fields of the accepted event.
                                  try {
                                    // fetch partial reference
                                    String lref = e.get("lref");
                                    // A missing lref parses to 0 and a non-numeric one throws into
                                    // the catch; "-1" yields -1, which the presence flag below
                                    // excludes.
                                    int lno = lref != null ? Integer.parseInt(lref) : 0;
                                    boolean hasLRef =
                                        lref != null && !Objects.equals(lref, "-1");
                                    String sref = e.get("sref");
                                    int sno = sref != null ? Integer.parseInt(sref) : 0;
                                    boolean hasSRef =
                                        sref != null && !Objects.equals(sref, "-1");

                                    Flowable<?> data;
                                    // With neither reference present there is nothing to wait for,
                                    // so a single placeholder item releases the reply at once.
                                    if (!hasLRef && !hasSRef) {
                                      data = Flowable.just(new Object());
                                    } else {
                                      // Each reference that is present must appear among the
                                      // working orders; a 30-second stall ends in a
                                      // TimeoutException.
                                      data =
                                          sessionProcessor
                                              .filter(
                                                  s -> {
                                                    if (hasLRef
                                                        && !s.getState()
                                                        .getTrades()
                                                        .getWorkingOrders()
                                                        .containsKey(
                                                            lno)) {
                                                      // A present limit reference that is not listed yet
                                                      // keeps waiting, whatever the state of the stop
                                                      // reference.
                                                      return false;
                                                    }

                                                    return !hasSRef
                                                        || s.getState()
                                                        .getTrades()
                                                        .getWorkingOrders()
                                                        .containsKey(
                                                            sno);
                                                  })
                                              .timeout(30, TimeUnit.SECONDS, scheduler);
                                    }

                                    // The raw lref and sref texts are returned, including "-1" or
                                    // null, next to the presence flags.
                                    return Flowable.just(
                                        EditDealOcoPairReply.builder()
                                            .limitOrderPresent(hasLRef)
                                            .limitOrderRef(lref)
                                            .stopOrderPresent(hasSRef)
                                            .stopOrderRef(sref)
                                            .build())
                                        .delaySubscription(data);
                                  } catch (Exception ex) {
                                    // A parse failure ends the request unwrapped.
                                    return Flowable.error(ex);
                                  }
                                })
                            .firstOrError();
                      });
            });
    // Liquidates one position with a signed group-5 request and resolves from the "Market
    // Liquidation" reply alone, without waiting for the snapshot to change.
    this.liquidateOp =
        new AsyncThunk<>(
            "TradeService/liquidate",
            (request, session) ->
                updates
                    .firstOrError()
                    .flatMap(
                        emitter -> {
                          // The position and its contract come from one snapshot.
                          PortfolioSnapshot snapshot = sessionSupplier.get();
                          // As in editDealOCOPairOp, a non-numeric order number is logged and
                          // treated as not found.
                          Position position = null;
                          try {
                            position =
                                snapshot
                                    .getTrades()
                                    .getPositions()
                                    .get(Integer.parseInt(request.getOrderNo()));
                          } catch (Exception e) {
                            log.error("cannot parse int", e);
                          }

                          if (position == null) {
                            return Single.error(
                                new ApiException(ErrorCode.ORDER_NOT_FOUND, "order not found!"));
                          }

                          // The position's contract must still exist in the market data.
                          Contract contract =
                              snapshot.getMarket().getContracts().get(position.getContract());

                          if (contract == null) {
                            return Single.error(
                                new ApiException(
                                    ErrorCode.CONTRACT_NOT_FOUND, "Contract not found!"));
                          }

                          Function<BigDecimal, String> numberParser =
                              n ->
                                  n.setScale(contract.getDigits(), RoundingMode.HALF_UP)
                                      .toPlainString();
                          // The caller's price is formatted to the contract's digit count with
                          // HALF_UP rounding.
                          String price = numberParser.apply(BigDecimal.valueOf(request.getPrice()));
                          // The amount is rounded to 2 places for amount and reqamount.
                          String amount =
                              BigDecimal.valueOf(request.getAmount())
                                  .setScale(2, RoundingMode.HALF_UP)
                                  .toPlainString();

                          // Group 5 is also what the reply filter expects.
                          MarketEvent req = new MarketEvent(5, 1);
                          req.put("accountID", snapshot.getAccountState().getLogin().getMyid());
                          req.put("pid", session.getRequestId());

                          // The same pip range is sent under both acceptpips and mktrange.
                          req.put("acceptpips", String.valueOf(request.getAcceptPips()));
                          req.put("mktrange", String.valueOf(request.getAcceptPips()));
                          // The liquidation takes the opposite side of the position.
                          req.put("b/s", position.isBuy() ? "S" : "B");

                          // liqref uses the order number text and the unrounded double amount, so
                          // 1.5 is sent here as "42|1.5" while amount says "1.50".
                          req.put("liqref", request.getOrderNo() + "|" + request.getAmount());
                          req.put("liqmethod", "3");
                          req.put("price", price);
                          req.put("contract", position.getContract());
                          req.put("amount", amount);
                          req.put("reqamount", amount);
                          req.put("tag", request.getPriceTag());
                          // The send time is added before signing, so it is covered by the
                          // checksum.
                          req.put("ctime", String.valueOf(System.currentTimeMillis()));

                          req.put("ac", snapshot.getAccountState().getLogin().getMyid());

                          // sign the request with the shared secret
                          String payload = MessageSigner.serialize(req);

                          // The checksum is computed as in addDealOp: Formats.md5 over the
                          // serialized message, ctxId and the key bytes read as UTF-8.
                          String sum =
                              Formats.md5(
                                  payload
                                      + ctxId
                                      + secretKeyReference.get().toString(StandardCharsets.UTF_8));
                          // sum must stay the last field set, because anything added afterwards is
                          // not covered by the checksum.
                          req.put("sum", sum);

                          // The signed request goes out before the reply stream is built.
                          emitter.onNext(req);

                          // Replies are matched against this id, or against an npid announced
                          // later.
                          String requestPid = session.getRequestId();
                          AtomicReference<String> pid = new AtomicReference<>("");
                          AtomicReference<String> code = new AtomicReference<>("");

                          // Same reply handling as addDealOp on group 5.
                          return Flowable.fromPublisher(emitter)
                              .observeOn(scheduler)
                              .filter(e -> e.getMessageGroup() == 5)
                              .filter(
                                  e ->
                                      Objects.equals(e.get("pid"), requestPid)
                                          || (!pid.get().isEmpty()
                                          && pid.get().equals(e.get("pid")))) // filter other
                              // request msg
                              .doOnNext(
                                  evt -> {
                                    // Codes carry forward across events that lack one.
                                    String nextCode = evt.get("code");
                                    if (nextCode != null) {
                                      code.set(nextCode);
                                    }
                                    // npid and listener updates start only after a 200.
                                    if (!"200".equals(code.get())) {
                                      return;
                                    }

                                    // A replacement pid widens the match for later events.
                                    String newPid = evt.get("npid");
                                    if (newPid != null) {
                                      pid.set(newPid);
                                    }

                                    // notify the status listener
                                    if (request.isReceiveUpdate()
                                        && request.getReceiveUpdate() != null) {
                                      // Type-3 events become SUCCESS or REJECT by their reply
                                      // field; other types are passed through as the status.
                                      String msg = evt.get("msg");
                                      int status = evt.getMessageType();
                                      if (evt.getMessageType() == 3) {
                                        status =
                                            "accept".equals(evt.get("reply"))
                                                ? TraderOrderStatus
                                                .TRADER_RECEIVE_ORDER_MSG_SUCCESS.getStatus()
                                                : TraderOrderStatus
                                                    .TRADER_RECEIVE_ORDER_MSG_REJECT.getStatus();
                                      }

                                      OrderStatusUpdate pendingAction =
                                          OrderStatusUpdate.builder()
                                              .status(status)
                                              .description(msg)
                                              .build();
                                      // An exception from the listener ends the liquidation with
                                      // that error.
                                      request.getReceiveUpdate().accept(pendingAction);
                                    }
                                  })
                              .filter(
                                  e -> {
                                    // Codes 300, 400 and 403 always pass to the decision.
                                    String nextCode = e.get("code");
                                    if (Objects.equals(nextCode, "300")) {
                                      return true;
                                    }

                                    if ((Objects.equals(nextCode, "400")
                                        || Objects.equals(nextCode, "403"))) {
                                      return true;
                                    }

                                    // Otherwise message types 1, 2, 4 and 5 are dropped.
                                    return !(e.getMessageType() == 1
                                        || e.getMessageType() == 2
                                        || e.getMessageType() == 4
                                        || e.getMessageType() == 5);
                                  })
                              .flatMap(
                                  evt -> {
                                    // Only the first event that survives the filters is judged.
                                    String nextCode = evt.get("code");
                                    String msg = evt.get("msg");
                                    String code1 = evt.get("msgcd1");
                                    boolean accepted = false;

                                    if (evt.getMessageType() == 3) {
                                      accepted = "accept".equals(evt.get("reply"));
                                    }

                                    // Rejections produce key "917" on code 200 and msgcd1 for any
                                    // other code.
                                    if (!Objects.equals(nextCode, "300") && !accepted) {
                                      if (Objects.equals(nextCode, "200")) {
                                        return Flowable.error(
                                            new ApiException("917", msg, evt.getBody()));
                                      }
                                      return Flowable.error(
                                          new ApiException(code1, msg, evt.getBody()));
                                    }

                                    // Parsing follows the order thunks, with DOCTYPE declarations
                                    // refused.
                                    String msgxml = evt.get("msgxml");
                                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                                    try {
                                      dbf.setFeature(
                                          "http://apache.org/xml/features/disallow-doctype-decl",
                                          true);
                                      DocumentBuilder db = dbf.newDocumentBuilder();
                                      InputSource is = new InputSource();
                                      is.setCharacterStream(new StringReader(msgxml));
                                      Document doc = db.parse(is);

                                      Function<String, String> getAttr =
                                          tag ->
                                              doc.getElementsByTagName(tag).item(0).getTextContent();
                                      // The reply must report a "Market Liquidation"; anything
                                      // else ends with a bare Exception.
                                      String name = getAttr.apply("Liquidation_Type");
                                      if (!Objects.equals(name, "Market Liquidation")) {
                                        return Flowable.error(new Exception());
                                      }

                                      // There is no wait on the snapshot here: the entry is
                                      // emitted as soon as the XML is parsed. requestPrice echoes
                                      // the caller's price, while executedPrice comes from the
                                      // reply.
                                      return Flowable.just(
                                          LiquidateMultipleReplyEntryImpl.builder()
                                              .setLiqRef(getAttr.apply("Liq_Ref"))
                                              .setContractCode(getAttr.apply("Contract"))
                                              .setBuyOrSell(Objects.equals(getAttr.apply("Buy_Sell"), "B"))
                                              .setRequestPrice(request.getPrice())
                                              .setExecutedPrice(
                                                  new BigDecimal(getAttr.apply("Execution_Price"))
                                                      .doubleValue())
                                              .setAmount(
                                                  new BigDecimal(getAttr.apply("Amount"))
                                                      .doubleValue())
                                              .setOpenRef(getAttr.apply("Open_Ref"))
                                              .build());
                                    } catch (Exception e) {
                                      // A parse failure, for example a missing tag, ends the
                                      // request unwrapped.
                                      return Flowable.error(e);
                                    }
                                  })
                              .firstOrError();
                        }));
    // Liquidates by contract and side, not by position reference: it validates the method and the
    // amount, sends a signed group-5 request, and collects every matching row of a "rows" reply
    // document.
    this.liquidateMultipleOp =
        new AsyncThunk<>(
            "TradeService/liquidateMultiple",
            (request, session) ->
                updates
                    .firstOrError()
                    .flatMap(
                        emitter -> {
                          // Only the contract is looked up; no position is read.
                          PortfolioSnapshot snapshot = sessionSupplier.get();
                          Contract contract =
                              snapshot.getMarket().getContracts().get(request.getContractCode());

                          if (contract == null) {
                            return Single.error(
                                new ApiException(
                                    ErrorCode.CONTRACT_NOT_FOUND, "Contract not found!"));
                          }

                          // Methods outside 0 to 2 are refused before anything is sent.
                          if (request.getLiquidationMethod() < 0
                              || request.getLiquidationMethod() > 2) {
                            return Single.error(
                                new ApiException(
                                    ErrorCode.INVALID_MULTIPLE_LIQUIDATION_METHOD,
                                    "Invalid liquidation method"));
                          }

                          // Zero or negative amounts are refused with INVALID_AMOUNT_MIN.
                          if (request.getAmount() <= 0) {
                            return Single.error(
                                new ApiException(ErrorCode.INVALID_AMOUNT_MIN, "Invalid amount"));
                          }

                          // Prices are formatted to the contract's digit count with HALF_UP
                          // rounding.
                          Function<BigDecimal, String> numberParser =
                              n ->
                                  n.setScale(contract.getDigits(), RoundingMode.HALF_UP)
                                      .toPlainString();
                          // The price is formatted once and reused below.
                          String price = numberParser.apply(BigDecimal.valueOf(request.getPrice()));
                          String amount =
                              BigDecimal.valueOf(request.getAmount())
                                  .setScale(2, RoundingMode.HALF_UP)
                                  .toPlainString();

                          // Method 2 is sent as "2", while methods 0 and 1 are both sent as "1".
                          String liquidationMethod =
                              request.getLiquidationMethod() == 2 ? "2" : "1";

                          MarketEvent req = new MarketEvent(5, 1);
                          req.put("accountID", snapshot.getAccountState().getLogin().getMyid());
                          req.put("pid", session.getRequestId());

                          req.put("acceptpips", String.valueOf(request.getAcceptPips()));
                          req.put("mktrange", String.valueOf(request.getAcceptPips()));
                          // The request's side is inverted, so a buy-side request sends "S".
                          req.put("b/s", request.isBuyOrSell() ? "S" : "B");

                          // No liqref is sent, so the liquidation names no specific positions.
                          req.put("liqmethod", liquidationMethod);
                          req.put("price", price);
                          req.put("contract", request.getContractCode());
                          req.put("amount", amount);
                          req.put("reqamount", amount);
                          req.put("tag", request.getPriceTag());
                          // The send time is added before signing.
                          req.put("ctime", String.valueOf(System.currentTimeMillis()));

                          req.put("ac", snapshot.getAccountState().getLogin().getMyid());

                          // sign the request with the shared secret
                          String payload = MessageSigner.serialize(req);

                          // The checksum is computed the same way as in the other signed thunks.
                          String sum =
                              Formats.md5(
                                  payload
                                      + ctxId
                                      + secretKeyReference.get().toString(StandardCharsets.UTF_8));
                          // sum is set last so that the serialized payload it covers is complete.
                          req.put("sum", sum);

                          // The request is pushed into the processor before the reply stream is
                          // built.
                          emitter.onNext(req);

                          // Replies are matched against this id, or against an npid announced
                          // later.
                          String requestPid = session.getRequestId();
                          AtomicReference<String> pid = new AtomicReference<>("");
                          AtomicReference<String> code = new AtomicReference<>("");

                          // Same reply handling as the other group-5 thunks.
                          return Flowable.fromPublisher(emitter)
                              .observeOn(scheduler)
                              .filter(e -> e.getMessageGroup() == 5)
                              .filter(
                                  e ->
                                      Objects.equals(e.get("pid"), requestPid)
                                          || (!pid.get().isEmpty()
                                          && pid.get().equals(e.get("pid")))) // filter other
                              // request msg
                              .doOnNext(
                                  evt -> {
                                    // A missing code keeps the last one seen.
                                    String nextCode = evt.get("code");
                                    if (nextCode != null) {
                                      code.set(nextCode);
                                    }
                                    // Nothing more happens for an event until a 200 has been seen.
                                    if (!"200".equals(code.get())) {
                                      return;
                                    }

                                    // npid extends the matching to follow-up events.
                                    String newPid = evt.get("npid");
                                    if (newPid != null) {
                                      pid.set(newPid);
                                    }

                                    // notify the status listener
                                    if (request.isReceiveUpdate()
                                        && request.getReceiveUpdate() != null) {
                                      // The status mapping is the same as in the other thunks.
                                      String msg = evt.get("msg");
                                      int status = evt.getMessageType();
                                      if (evt.getMessageType() == 3) {
                                        status =
                                            "accept".equals(evt.get("reply"))
                                                ? TraderOrderStatus
                                                .TRADER_RECEIVE_ORDER_MSG_SUCCESS.getStatus()
                                                : TraderOrderStatus
                                                    .TRADER_RECEIVE_ORDER_MSG_REJECT.getStatus();
                                      }

                                      OrderStatusUpdate pendingAction =
                                          OrderStatusUpdate.builder()
                                              .status(status)
                                              .description(msg)
                                              .build();
                                      // A listener exception errors the request.
                                      request.getReceiveUpdate().accept(pendingAction);
                                    }
                                  })
                              .filter(
                                  e -> {
                                    // Codes 300, 400 and 403 pass straight through.
                                    String nextCode = e.get("code");
                                    if (Objects.equals(nextCode, "300")) {
                                      return true;
                                    }

                                    if ((Objects.equals(nextCode, "400")
                                        || Objects.equals(nextCode, "403"))) {
                                      return true;
                                    }

                                    // Message types 1, 2, 4 and 5 are dropped otherwise.
                                    return !(e.getMessageType() == 1
                                        || e.getMessageType() == 2
                                        || e.getMessageType() == 4
                                        || e.getMessageType() == 5);
                                  })
                              .flatMap(
                                  evt -> {
                                    // The first surviving event decides the outcome.
                                    String nextCode = evt.get("code");
                                    String msg = evt.get("msg");
                                    String code1 = evt.get("msgcd1");
                                    boolean accepted = false;

                                    if (evt.getMessageType() == 3) {
                                      accepted = "accept".equals(evt.get("reply"));
                                    }

                                    // A rejection gives key "917" on code 200 and msgcd1
                                    // otherwise.
                                    if (!Objects.equals(nextCode, "300") && !accepted) {
                                      if (Objects.equals(nextCode, "200")) {
                                        return Flowable.error(
                                            new ApiException("917", msg, evt.getBody()));
                                      }
                                      return Flowable.error(
                                          new ApiException(code1, msg, evt.getBody()));
                                    }

                                    // The same parser setup as before; a missing msgxml or a
                                    // DOCTYPE ends in the catch.
                                    String msgxml = evt.get("msgxml");
                                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                                    try {
                                      dbf.setFeature(
                                          "http://apache.org/xml/features/disallow-doctype-decl",
                                          true);
                                      DocumentBuilder db = dbf.newDocumentBuilder();
                                      InputSource is = new InputSource();
                                      is.setCharacterStream(new StringReader(msgxml));
                                      Document doc = db.parse(is);
                                      // The document's first child must be the "rows" element; any
                                      // other first node is reported together with the raw XML.
                                      Node rows = doc.getFirstChild();

                                      if (rows == null || !Objects.equals(rows.getNodeName(), "rows")) {
                                        return Flowable.error(
                                            new Exception("unexpected xml content: " + msgxml));
                                      }

                                      // Only the direct children of rows are examined; nested rows
                                      // are not visited.
                                      NodeList rowNodes = rows.getChildNodes();
                                      List<LineItem> lineItems = new ArrayList<>();

                                      // Text and whitespace nodes are skipped by the name and
                                      // Element checks below.
                                      for (int j = 0; j < rowNodes.getLength(); j++) {
                                        Node rowNode = rowNodes.item(j);
                                        if (!Objects.equals(rowNode.getNodeName(), "row")
                                            || !(rowNode instanceof Element)) {
                                          continue;
                                        }

                                        Element rowElement = (Element) rowNode;

                                        // Every row element must carry Action_Type and
                                        // Liquidation_Type; a missing tag throws a
                                        // NullPointerException that fails the whole reply, not
                                        // just that row.
                                        String actionType =
                                            rowElement
                                                .getElementsByTagName("Action_Type")
                                                .item(0)
                                                .getTextContent();
                                        String liqType =
                                            rowElement
                                                .getElementsByTagName("Liquidation_Type")
                                                .item(0)
                                                .getTextContent();
                                        // Only rows with Action_Type "2" and type "Market
                                        // Liquidation" become entries; all other rows are skipped
                                        // silently.
                                        if (Objects.equals(actionType, "2")
                                            && Objects.equals(liqType, "Market Liquidation")) {
                                          // Lookups are scoped to the current row, so fields from
                                          // other rows are not read.
                                          Function<String, String> getAttr =
                                              tag ->
                                                  rowElement
                                                      .getElementsByTagName(tag)
                                                      .item(0)
                                                      .getTextContent();

                                          // These fields are parsed with Double.parseDouble rather
                                          // than BigDecimal. requestPrice echoes the caller's
                                          // price for every entry.
                                          LineItem item =
                                              LiquidateMultipleReplyEntryImpl.builder()
                                                  .setOpenRef(getAttr.apply("Open_Ref"))
                                                  .setLiqRef(getAttr.apply("Liq_Ref"))
                                                  .setContractCode(getAttr.apply("Contract"))
                                                  .setBuyOrSell(Objects.equals(getAttr.apply("Buy_Sell"), "B"))
                                                  .setRequestPrice(request.getPrice())
                                                  .setExecutedPrice(
                                                      Double.parseDouble(
                                                          getAttr.apply("Execution_Price")))
                                                  .setAmount(Double.parseDouble(getAttr.apply("Amount")))
                                                  .build();

                                          lineItems.add(item);
                                        }
                                      }

                                      // The reply can hold an empty list when no row qualifies;
                                      // that is not treated as an error.
                                      return Flowable.just(
                                          LiquidateMultipleReplyImpl.builder().entries(lineItems).build());
                                    } catch (Exception e) {
                                      return Flowable.error(e);
                                    }
                                  })
                              .firstOrError();
                        }));
    this.executedOrderKey = ActionCreator.ofType("TradeService/ExecutedOrder");
  }

  public AsyncThunk<TradeItem, AddOrderRequestReplyImpl, ?> getEditOrder() {
    return editOrderOp;
  }

  /**
   * Collects ono1 through onoN, where N is noitem, skipping missing indexes; noitem 3 without ono2
   * gives [ono1, ono3]. The event travels with the action, and the reducer re-reads every row from
   * it rather than from this list.
   */
  private WorkingOrderUpdateAction parseOrderRefs(MarketEvent evt) {
    List<String> refs = new ArrayList<>();

    // A missing or unparsable noitem falls back to 0, which yields an empty list.
    int rowCount = Formats.parseIntOrDefault(evt.get("noitem"), 0);
    for (int i = 1; i <= rowCount; i++) {
      String ono = evt.get("ono" + i);
      if (ono == null) {
        continue;
      }

      refs.add(ono);
    }

    return WorkingOrderUpdateAction.builder().payload(
            WorkingOrderUpdateAction.Payload.builder().event(evt)
                .orderNumbers(io.vavr.collection.List.ofAll(refs).asJava())
                .build()
        )
        .build();
  }

  public AsyncThunk<OrderSummary, LiquidateMultipleReplyEntryImpl, ?> getLiquidate() {
    return liquidateOp;
  }

  public AsyncThunk<TradeOrder, LiquidateMultipleReplyImpl, ?> getLiquidateMultiple() {
    return liquidateMultipleOp;
  }

  public AsyncThunk<TradeSummary, EditDealOcoPairReply, ?> getEditDealOCOPair() {
    return editDealOCOPairOp;
  }

  /**
   * Starts from the common order fields and then adds the execution details: date, time and
   * timestamp from "executed"+index, create date from "created"+index, and amount and price from
   * examount and exprice, which default to 0 when they cannot be parsed.
   */
  public static OrderRecord applyExecutedFields(
      MarketEvent e, OrderRecord t, int index) {

    OrderRecord.OrderRecordBuilder builder = applyOrderFields(e, t, index).toBuilder();

    String status = e.get("executed" + index);
    String time = e.get("created" + index);
    String volume = e.get("examount" + index);
    String price = e.get("exprice" + index);

    builder.setExecutedDate(Formats.parseDate(status));
    builder.setExecutedTimeStr(Formats.parseTime(status));
    builder.setExecutedTimeValue(Formats.parseDateTime(status));
    builder.setCreateDate(Formats.parseDate(time));
    builder.setExecutedAmount(Formats.parseDoubleOrDefault(volume, 0d));
    builder.setExecutedPrice(Formats.parseDoubleOrDefault(price, 0d));

    return builder.build();
  }

  /**
   * Overlays one row of an event onto an existing record, reading keys suffixed with the row
   * index: index 2 reads "price2", "amount2" and so on. Fields not set here keep their values from
   * t.
   */
  public static OrderRecord applyOrderFields(
      MarketEvent evt, OrderRecord t, int index) {
    OrderRecord.OrderRecordBuilder builder = t.toBuilder();

    String group = evt.get("mkt" + index);
    String dir = evt.get("b/s" + index);
    // The "ac" key is required: a missing one throws a NullPointerException at trim, which the
    // reducer's per-row catch turns into a logged, skipped row.
    String contract = evt.get("ac" + index).trim();
    String dp = evt.get("amended" + index);
    String rate = evt.get("price" + index);
    String volume = evt.get("amount" + index);
    String sl = evt.get("s/l" + index);
    String goodtil = evt.get("gt" + index);
    String gtdate = evt.get("gttime" + index);
    String comment = evt.get("dealer" + index);
    String liqmethod = evt.get("liqmethod" + index);
    String liqrate = evt.get("liqrate" + index);
    String liqref = evt.get("liqref" + index);
    String ocoref = evt.get("ocoref" + index);
    String trail = evt.get("trail" + index);
    String profitrate = evt.get("profitrate" + index);
    String cutrate = evt.get("cutrate" + index);
    String vref = evt.get("amended" + index);

    builder.setContractCode(contract);
    // Only an exact "B" marks a buy; a missing or other value marks a sell.
    builder.setBuyOrSell(Objects.equals(dir, "B"));
    // The trade date is parsed from the "amended" value of the row.
    builder.setTradeDate(Formats.parseDate(dp));
    builder.setAccount(group);
    builder.setRequestPrice(Formats.parseDoubleOrDefault(rate, 0d));
    builder.setAmount(Formats.parseDoubleOrDefault(volume, 0d));
    // limitOrStop is true only when s/l parses to 0; a missing value defaults to -1 and so gives
    // false.
    builder.setLimitOrStop(Formats.parseIntOrDefault(sl, -1) == 0);
    builder.setGoodTill(Formats.parseIntOrDefault(goodtil, -1));
    builder.setGoodTillDateStr(Formats.parseDate(gtdate));
    builder.setDealer(comment);
    // The liquidation method defaults to -1 when absent; editOrderOp resends it as is and adds a
    // liqref only for 3.
    builder.setLiquidationMethod(Formats.parseIntOrDefault(liqmethod, -1));
    builder.setOrderType(Formats.parseIntOrDefault(liqmethod, -1));
    builder.setLiqRate(Formats.parseDoubleOrDefault(liqrate, 0d));
    builder.setLiquidationRef(liqref);
    // Parsing "12|1.5,13|2," yields entries (12, 1.5) and (13, 2.0), and the empty-string filter
    // drops blanks such as the one a leading comma creates. A malformed entry is logged and leaves
    // the previous liquidation list in place.
    try {
      // entries look like "ref|amount" separated by commas
      builder.setLiquidation(
          Arrays.stream(liqref.split(Pattern.quote(",")))
              .filter(s -> !Objects.equals(s, ""))
              .map(
                  s -> {
                    String[] sliqrefentry = s.split(Pattern.quote("|"));
                    return Liquidation.builder().ref(Integer.parseInt(sliqrefentry[0]))
                        .amount(Double.parseDouble(sliqrefentry[1]))
                        .build();
                  })
              .collect(Collectors.toList()));
    } catch (Exception e) {
      log.error("cannot parse liquidation ref {}", liqref, e);
    }
    // The OCO reference defaults to -1 when missing or unparsable.
    builder.setOcoRef(Formats.parseIntOrDefault(ocoref, -1));
    builder.setTrailingStopSize(Formats.parseIntOrDefault(trail, -1));
    // The target is the first ref before a "|", so "12|1.5,13|2," gives "12" and text without "|"
    // gives null. A null liqref throws here, outside the try, so the caller's row-level catch
    // handles it.
    builder.setTargetPosition(liqref.contains("|") ? liqref.split("\\|")[0] : null);
    builder.setTakeProfitPrice(Formats.parseDoubleOrDefault(profitrate, 0d));
    builder.setStopLossPrice(Formats.parseDoubleOrDefault(cutrate, 0d));
    // viewRef changes only when the row carries one; otherwise the earlier value is kept.
    if (evt.get("vref" + index) != null) {
      builder.setViewRef(evt.get("vref" + index));
    }
    // The created time is parsed from the same "amended" value as the trade date.
    builder.setCreatedTime(Formats.parseDateTime(vref));

    return builder.build();
  }

  /**
   * Same collection as parseOrderRefs, wrapped as a CancelledOrderUpdate; buildOutputs and
   * LoginResponse use it for group-8 type-4 events.
   */
  private CancelledOrderUpdate parseOrderIds(MarketEvent evt) {
    List<String> refs = new ArrayList<>();

    // A missing noitem falls back to 0 rows.
    int rowCount = Formats.parseIntOrDefault(evt.get("noitem"), 0);
    for (int i = 1; i <= rowCount; i++) {
      String ono = evt.get("ono" + i);
      if (ono == null) {
        continue;
      }

      refs.add(ono);
    }

    return CancelledOrderUpdate.builder().payload(
        CancelledOrderUpdate.Payload.builder().event(evt)
            .orderNumbers(io.vavr.collection.List.ofAll(refs).asJava())
            .build()
    ).build();
  }

  public AsyncThunk<TradeDetail, AddOrderRequestReplyImpl, ?> getAddOrder() {
    return addOrderOp;
  }

  /**
   * Same collection again, wrapped as an OrderIdList; reduce's executedOrderUpdate case casts its
   * payload to this type, and it is built from group-8 type-3 events.
   */
  private OrderIdList parseOrderList(MarketEvent evt) {
    List<String> refs = new ArrayList<>();

    // A missing noitem falls back to 0 rows.
    int rowCount = Formats.parseIntOrDefault(evt.get("noitem"), 0);
    for (int i = 1; i <= rowCount; i++) {
      String ono = evt.get("ono" + i);
      if (ono == null) {
        continue;
      }

      refs.add(ono);
    }

    return OrderIdList.builder().payload(
        OrderIdList.Payload.builder().event(evt)
            .orderNumbers(io.vavr.collection.List.ofAll(refs).asJava())
            .build()
    ).build();
  }

  public AsyncThunk<CommentedItem, EmptyHandler, ?> getCancelOrder() {
    return cancelOrderOp;
  }

  /**
   * Fills one position row from indexed keys. Money amounts are converted with rate2quote: an
   * account currency of "D" divides, any other value multiplies. With com 3.00 and a rate of 1.5,
   * that gives 2.0 for "D" and 4.5 otherwise.
   */
  public static Position applyPositionFields(
      MarketEvent e,
      Position t,
      int index,
      double rate2quote,
      String accountCurrency) {
    Position.PositionBuilder builder = t.toBuilder();
    String dir = e.get("b/s" + index);
    String contract = e.get("ic" + index);
    // A missing "ac" key throws a NullPointerException at trim, which the caller logs as a failed
    // row.
    String savedContract = e.get("ac" + index).trim();
    String sync = e.get("sync" + index);

    builder.entryDate(Formats.parseDate(e.get("ed" + index)));
    builder.instrumentCode(contract);
    // The decimal places default to 4 when dp is missing or unparsable.
    builder.decimalPlaces(Formats.parseIntOrDefault(e.get("dp" + index), 4));
    builder.entryPrice(Formats.parseDoubleOrDefault(e.get("ep" + index), 0d));
    // The raw entry-price text is kept next to its parsed value, which falls back to 0.
    builder.entryPriceText(e.get("ep" + index));
    builder.interestRate(Formats.parseDoubleOrDefault(e.get("ir" + index), 0d));
    builder.quantity(Formats.parseDecimal(e.get("qty" + index), 2, 2));
    builder.valueDate(e.get("vd" + index));

    // amounts are converted with the quote rate, divided for "D" accounts
    if (accountCurrency.equals("D")) {
      // Commission follows the currency rule above.
      builder.commission(Formats.parseDecimal(e.get("com" + index), 2, 2) / rate2quote);
    } else {
      builder.commission(Formats.parseDecimal(e.get("com" + index), 2, 2) * rate2quote);
    }

    if (accountCurrency.equals("D")) {
      // Storage is converted the same way.
      builder.storage(Formats.parseDecimal(e.get("st" + index), 2, 2) / rate2quote);
    } else {
      builder.storage(Formats.parseDecimal(e.get("st" + index), 2, 2) * rate2quote);
    }

    if (accountCurrency.equals("D")) {
      // Interest is converted the same way.
      builder.interest(Formats.parseDecimal(e.get("in" + index), 2, 2) / rate2quote);
    } else {
      builder.interest(Formats.parseDecimal(e.get("in" + index), 2, 2) * rate2quote);
    }

    // Financing changes only when the row carries it; otherwise the value from t is kept.
    if (e.get("fin" + index) != null) {
      if (accountCurrency.equals("D")) {
        builder.financing(Formats.parseDecimal(e.get("fin" + index), 2, 2) / rate2quote);
      } else {
        builder.financing(Formats.parseDecimal(e.get("fin" + index), 2, 2) * rate2quote);
      }
    }

    if (accountCurrency.equals("D")) {
      // All three margin levels are converted with the same rule.
      builder.normalMargin(Formats.parseDecimal(e.get("nm" + index), 2, 2) / rate2quote);
    } else {
      builder.normalMargin(Formats.parseDecimal(e.get("nm" + index), 2, 2) * rate2quote);
    }

    if (accountCurrency.equals("D")) {
      builder.highMargin(Formats.parseDecimal(e.get("hm" + index), 2, 2) / rate2quote);
    } else {
      builder.highMargin(Formats.parseDecimal(e.get("hm" + index), 2, 2) * rate2quote);
    }

    if (accountCurrency.equals("D")) {
      builder.lowMargin(Formats.parseDecimal(e.get("lm" + index), 2, 2) / rate2quote);
    } else {
      builder.lowMargin(Formats.parseDecimal(e.get("lm" + index), 2, 2) * rate2quote);
    }

    // The raw side text is kept; a missing side throws a NullPointerException in equals below,
    // which the caller's catch absorbs.
    builder.side(dir);
    builder.buy(dir.equals("B"));
    // An existing contract value is kept; only an empty one takes the trimmed "ac" value.
    if (t.contract == null) {
      builder.contract(savedContract);
    }
    // sync only moves forward by string comparison: "0005" replaced by "0007" is accepted, while
    // "0003" is ignored. Being a text comparison, "9" counts as later than "10".
    if (sync != null && (t.sync == null || t.sync.compareTo(sync) < 0)) {
      builder.sync(sync);
    }
    // Both the open and the update timestamps come from the entry date.
    builder.openedAt(Formats.parseDateTime(e.get("ed" + index)));
    builder.updatedAt(Formats.parseDateTime(e.get("ed" + index)));

    return builder.build();
  }

  /**
   * Like applyExecutedFields, but the "executed"+index value fills the cancelled date, time and
   * timestamp, and no execution amount or price is read.
   */
  public static OrderRecord applyExecutionState(
      MarketEvent e, OrderRecord t, int index) {
    OrderRecord.OrderRecordBuilder builder = applyOrderFields(e, t, index).toBuilder();

    String status = e.get("executed" + index);
    String time = e.get("created" + index);

    builder.setCancelledDate(Formats.parseDate(status));
    builder.setCancelledTimeStr(Formats.parseTime(status));
    builder.setCancelledTimeValue(Formats.parseDateTime(status));
    builder.setCreateDate(Formats.parseDate(time));

    return builder.build();
  }

  /**
   * Executed-order key actions are handled before the switch, and unknown types return the state
   * unchanged. Each case copies the maps it touches into new TreeMaps, so earlier repositories
   * stay as they were.
   */
  @Override
  public TradeRepository reduce(TradeRepository state, Action<?> action) {
    // A null state is replaced by the shared empty repository.
    TradeRepository currentState = Objects.isNull(state) ? this.state : state;

    // Checked before the switch because this action is recognised through the ActionCreator rather
    // than by a case label.
    if (executedOrderKey.matches(action)) {
      Action<IntPair<Integer, Integer>> origin = executedOrderKey.cast(action);
      int ref = origin.getPayload().first;
      int id = origin.getPayload().second;

      // The mapping is stored both ways: ref 5001 with id 77 puts 5001→77 into refMapping and
      // 77→5001 into reverseRefMapping. The put results are what the builder stores.
      return currentState.toBuilder().refMapping(currentState.getRefMapping().put(ref, id))
          .reverseRefMapping(currentState.getReverseRefMapping().put(id, ref)).build();
    }

    switch (action.getType()) {
      // A default placed first still applies only when no case matches, so unrecognised actions
      // leave the state untouched.
      default:
        return currentState;

      // Rebuilds from an empty repository, discarding the current state. It applies the first
      // group-8 event of types 7, 2, 3 and 4 in that order: positions, working orders, the
      // executed list, then cancelled orders. Later events of the same type are ignored, and there
      // is no pid owner check here, unlike in buildOutputs.
      case "LoginResponse":
        {
          ClientEvent.LoginResponse payload = (ClientEvent.LoginResponse) action.getPayload();

          // Starting empty means that anything not covered by these login events is dropped.
          TradeRepository next = TradeRepository.builder().build();

          Optional<MarketEvent> posEvent =
              payload.getEvents().stream()
                  .filter(e -> e.getMessageGroup() == 8 && e.getMessageType() == 7)
                  .findFirst();
          if (posEvent.isPresent()) {
            // The login supplies the conversion rate and account currency used for the position
            // amounts.
            next = reduce(next, buildPositionUpdate(posEvent.get(), payload.getLogin()));
          }

          Optional<MarketEvent> workingEvent =
              payload.getEvents().stream()
                  .filter(e -> e.getMessageGroup() == 8 && e.getMessageType() == 2)
                  .findFirst();
          if (workingEvent.isPresent()) {
            // Each built action is fed back through reduce on the state built so far.
            next = reduce(next, parseOrderRefs(workingEvent.get()));
          }

          Optional<MarketEvent> openOrderEvent =
              payload.getEvents().stream()
                  .filter(e -> e.getMessageGroup() == 8 && e.getMessageType() == 3)
                  .findFirst();
          if (openOrderEvent.isPresent()) {
            next = reduce(next, parseOrderList(openOrderEvent.get()));
          }

          Optional<MarketEvent> closeOrderEvent =
              payload.getEvents().stream()
                  .filter(e -> e.getMessageGroup() == 8 && e.getMessageType() == 4)
                  .findFirst();
          if (closeOrderEvent.isPresent()) {
            next = reduce(next, parseOrderIds(closeOrderEvent.get()));
          }

          return next;
        }

      // Added positions are put first, then modified ones, then removals are applied, so an id
      // that appears both in added and in removed ends up removed. Modified entries replace the
      // stored position as a whole.
      case "positionUpdate":
        {
          PositionUpdate.Payload payload = (PositionUpdate.Payload) action.getPayload();

          SortedMap<Integer, Position> nextPositions =
              new TreeMap<>(currentState.getPositions());
          SortedMap<Integer, Position> nextDeletePositions =
              new TreeMap<>(currentState.getDeletedPositions());

          payload.getAdded().forEach(t -> nextPositions.put(t.getPositionId(), t));
          payload.getModified().forEach(t -> nextPositions.put(t.getPositionId(), t));
          payload
              .getRemoved()
              .forEach(
                  id -> {
                    // Only positions that actually existed move into the deleted map; unknown ids
                    // are ignored.
                    Position positions = nextPositions.remove(id);
                    if (positions != null) {
                      nextDeletePositions.put(id, positions);
                    }
                  });

          // Unmodifiable views keep callers from changing the stored maps.
          return currentState.toBuilder().positions(Collections.unmodifiableSortedMap(nextPositions))
              .deletedPositions(Collections.unmodifiableSortedMap(nextDeletePositions))
              .build();
        }

      // Walks rows 1 through noitem. An _is value that is missing or "1" adds the row, "2" updates
      // an existing row, and "3" moves a row to the deleted map; any other value is ignored.
      case "CancelledOrderUpdated":
        {
          CancelledOrderUpdate.Payload payload =
              (CancelledOrderUpdate.Payload) action.getPayload();

          MarketEvent evt = payload.getEvent();

          // A missing noitem falls back to 0 rows, which leaves both maps as they were.
          int rowCount = Formats.parseIntOrDefault(evt.get("noitem"), 0);

          SortedMap<Integer, OrderRecord> nextPositions =
              new TreeMap<>(currentState.getCancelledOrders());
          SortedMap<Integer, OrderRecord> nextDeletePositions =
              new TreeMap<>(currentState.getDeletedCancelledOrders());

          for (int i = 1; i <= rowCount; i++) {
            String type = evt.get("_is" + i);
            // A row without an order number is keyed at -1.
            int ref = Formats.parseIntOrDefault(evt.get("ono" + i), -1);

            try {
              // An add replaces any existing record with the same ref by a fresh record built from
              // this row.
              if (type == null || type.equals("1")) { // add
                OrderRecord order = OrderRecord.builder().setOrderNo(ref).build();
                nextPositions.put(ref, applyExecutionState(evt, order, i));
              } else if (type.equals("2")) { // modify
                OrderRecord order = nextPositions.get(ref);
                if (order == null) {
                  // ignore
                  continue;
                }

                nextPositions.put(ref, applyExecutionState(evt, order, i));
              } else if (type.equals("3")) { // remove
                // Removal moves the stored record to the deleted map unchanged; this row's fields
                // are not applied.
                OrderRecord order = nextPositions.remove(ref);
                if (order == null) {
                  // ignore
                  continue;
                }

                nextDeletePositions.put(ref, order);
              }
            } catch (Exception e) {
              // A failing row is logged and skipped, while the other rows still apply.
              log.error("error ref: {}", ref, e);
            }
          }

          return currentState.toBuilder()
              .cancelledOrders(Collections.unmodifiableSortedMap(nextPositions))
              .deletedCancelledOrders(Collections.unmodifiableSortedMap(nextDeletePositions))
              .build();
        }

      // Same row protocol as the cancelled case, but rows are filled with applyExecutedFields and
      // the payload is read as an OrderIdList.
      case "executedOrderUpdate":
        {
          OrderIdList.Payload payload = (OrderIdList.Payload) action.getPayload();

          MarketEvent evt = payload.getEvent();

          // A missing noitem falls back to 0 rows.
          int rowCount = Formats.parseIntOrDefault(evt.get("noitem"), 0);

          SortedMap<Integer, OrderRecord> nextPositions =
              new TreeMap<>(currentState.getExecutedOrders());
          SortedMap<Integer, OrderRecord> nextDeletePositions =
              new TreeMap<>(currentState.getDeletedExecutedOrders());

          for (int i = 1; i <= rowCount; i++) {
            String type = evt.get("_is" + i);
            // A missing order number keys the row at -1.
            int ref = Formats.parseIntOrDefault(evt.get("ono" + i), -1);

            try {
              // An add replaces any record with the same ref.
              if (type == null || type.equals("1")) { // add
                OrderRecord order = OrderRecord.builder().setOrderNo(ref).build();
                nextPositions.put(ref, applyExecutedFields(evt, order, i));
              } else if (type.equals("2")) { // modify
                // A modify for an unknown ref is skipped.
                OrderRecord order = nextPositions.get(ref);
                if (order == null) {
                  // ignore
                  continue;
                }

                nextPositions.put(ref, applyExecutedFields(evt, order, i));
              } else if (type.equals("3")) { // remove
                // A remove for an unknown ref is skipped.
                OrderRecord order = nextPositions.remove(ref);
                if (order == null) {
                  // ignore
                  continue;
                }

                // A removed record gets this row's order fields overlaid before it is archived;
                // the execution fields are not reapplied.
                nextDeletePositions.put(ref, applyOrderFields(evt, order, i));
              }
            } catch (Exception e) {
              // A failing row is logged, and processing continues with the next row.
              log.error("error ref: {}", ref, e);
            }
          }

          return currentState.toBuilder()
              .executedOrders(Collections.unmodifiableSortedMap(nextPositions))
              .deletedExecutedOrders(Collections.unmodifiableSortedMap(nextDeletePositions))
              .build();
        }

      // The action itself is cast to WorkingOrderUpdateAction, not only its payload, so any other
      // action class with this type string would throw ClassCastException.
      case "workingOrderUpdate":
        {
          WorkingOrderUpdateAction.Payload payload =
              ((WorkingOrderUpdateAction) action).getPayload();

          MarketEvent evt = payload.getEvent();

          // A missing noitem falls back to 0 rows.
          int rowCount = Formats.parseIntOrDefault(evt.get("noitem"), 0);

          SortedMap<Integer, OrderRecord> nextPositions =
              new TreeMap<>(currentState.getWorkingOrders());
          SortedMap<Integer, OrderRecord> nextDeletePositions =
              new TreeMap<>(currentState.getDeletedWorkingOrders());

          for (int i = 1; i <= rowCount; i++) {
            String type = evt.get("_is" + i);
            // A missing order number keys the row at -1.
            int ref = Formats.parseIntOrDefault(evt.get("ono" + i), -1);

            try {
              // An add starts a fresh record for the ref, replacing any existing one.
              if (type == null || type.equals("1")) { // add
                OrderRecord order = OrderRecord.builder().setOrderNo(ref).build();
                nextPositions.put(ref, applyOrderFields(evt, order, i));
              } else if (type.equals("2")) { // modify
                // A modify overlays the row only on an order that is already listed.
                OrderRecord order = nextPositions.get(ref);
                if (order == null) {
                  // ignore
                  continue;
                }

                nextPositions.put(ref, applyOrderFields(evt, order, i));
              } else if (type.equals("3")) { // remove
                // A remove for an unknown ref is skipped.
                OrderRecord order = nextPositions.remove(ref);
                if (order == null) {
                  // ignore
                  continue;
                }

                // The removed order is archived with this row's fields overlaid.
                nextDeletePositions.put(ref, applyOrderFields(evt, order, i));
              }
            } catch (Exception e) {
              // A bad row is logged and skipped without affecting the rest.
              log.error("error ref: {}", ref, e);
            }
          }

          return currentState.toBuilder()
              .workingOrders(Collections.unmodifiableSortedMap(nextPositions))
              .deletedWorkingOrders(Collections.unmodifiableSortedMap(nextDeletePositions))
              .build();
        }
    }
  }

  /**
   * Makes two passes over rows 1 through noitem: the first collects the ono values, the second
   * sorts each row into added, modified or removed by its _is value. The login supplies the
   * conversion rate and the account currency for the amount conversion.
   */
  private PositionUpdate buildPositionUpdate(MarketEvent event, AccountLogin ac) {
    List<String> refs = new ArrayList<>();

    // A missing noitem falls back to 0 rows and produces an empty update.
    int rowCount = Formats.parseIntOrDefault(event.get("noitem"), 0);
    for (int i = 1; i <= rowCount; i++) {
      String ono = event.get("ono" + i);
      if (ono == null) {
        continue;
      }

      refs.add(ono);
    }

    List<Position> added = new ArrayList<>();
    List<Position> modified = new ArrayList<>();
    List<Integer> removed = new ArrayList<>();

    for (int i = 1; i <= rowCount; i++) {
      String type = event.get("_is" + i);
      // A row without an order number gets position id -1.
      int ref = Formats.parseIntOrDefault(event.get("ono" + i), -1);

      try {
        if (type == null || type.equals("1")) { // add
          // Added rows start from a position holding only the id, so every other field comes from
          // this row.
          Position position = Position.builder().positionId(ref).build();
          added.add(applyPositionFields(
              event,
              position,
              i,
              ac.getConvRate(),
              ac.getConvRateOP()));
        } else if (type.equals("2")) {
          // Modified rows also start from a fresh position rather than the stored one, so fields
          // absent from the row are not carried over when reduce replaces the entry.
          Position delta = Position.builder().positionId(ref).build();
          modified.add(
              applyPositionFields(
                  event,
                  delta,
                  i,
                  ac.getConvRate(),
                  ac.getConvRateOP()));
        } else if (type.equals("3")) {
          // A removal carries only the id; reduce moves the stored position to the deleted map.
          removed.add(ref);
        }
      } catch (Exception e) {
        // A row that fails to convert is logged and left out of every list.
        log.error("error ref: {}", ref, e);
      }
    }

    return PositionUpdate.builder().payload(
        PositionUpdate.Payload.builder()
            .added(added)
            .modified(modified)
            .removed(removed)
            .orderNumbers(io.vavr.collection.List.ofAll(refs).asJava())
            .build()
    ).build();
  }

  public AsyncThunk<TradeRecord, AddDealRequestReply, ?> getCreateDeal() {
    return addDealOp;
  }

  /**
   * For every processor that updates emits, merges five filtered streams from it into reducer
   * actions: position updates, working-order updates, executed-order lists, cancelled-order
   * updates, and executed-order key pairs.
   */
  @Override
  public Flowable<? extends Action<?>> buildOutputs(Flowable<? extends Action<?>> actions) {
    // Order events count as unsolicited only when they have no pid or an empty one; events that
    // answer a request are left to the thunk that sent it.
    Predicate<MarketEvent> validOwner =
        m -> m.get("pid") == null || Objects.equals(m.get("pid"), "");
    // Group-8 type-7 events become position updates without the owner check, and types 2, 3 and 4
    // become working, executed-list and cancelled actions. Group-6 type-1 events with msgcd1 609
    // and both msg1 and msg2 become key pairs. A non-numeric msg1 or msg2 makes map throw, which
    // errors the whole merged stream.
    return updates
        .onBackpressureBuffer()
        .flatMap(
            p ->
                Flowable.mergeArray(
                    Flowable.fromPublisher(p)
                        .filter(e -> e.getMessageGroup() == 8 && e.getMessageType() == 7)
                        .map(
                            e ->
                                buildPositionUpdate(
                                    e, sessionSupplier.get().getAccountState().getLogin())),
                    Flowable.fromPublisher(p)
                        .filter(e -> e.getMessageGroup() == 8 && e.getMessageType() == 2)
                        .filter(validOwner::test)
                        .map(this::parseOrderRefs),
                    Flowable.fromPublisher(p)
                        .filter(e -> e.getMessageGroup() == 8 && e.getMessageType() == 3)
                        .filter(validOwner::test)
                        .map(this::parseOrderList),
                    Flowable.fromPublisher(p)
                        .filter(e -> e.getMessageGroup() == 8 && e.getMessageType() == 4)
                        .filter(validOwner::test)
                        .map(this::parseOrderIds),
                    // receive message
                    Flowable.fromPublisher(p)
                        .filter(e -> e.getMessageGroup() == 6 && e.getMessageType() == 1)
                        .filter(
                            e ->
                                Objects.equals(e.get("msgcd1"), "609")
                                    && e.get("msg1") != null
                                    && e.get("msg2") != null)
                        .map(
                            e ->
                                IntPair.of(
                                    Integer.parseInt(e.get("msg1")),
                                    Integer.parseInt(e.get("msg2"))))
                        .map(executedOrderKey::apply)));
  }
}
