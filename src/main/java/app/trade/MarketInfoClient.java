/*
 * Fetches platform settings and chart-to-contract mappings over HTTP and reports each outcome to a
 * caller's callback. Both request methods follow one path: a GET on the caller's HttpClient, the
 * body read as UTF-8 text, Jackson parsing into a reply object, and the outcome packed into an
 * IntPair whose first half is the reply and second half an ErrorImpl, with only one of them set.
 * The calls are asynchronous: subscribe returns at once and the callback runs later, once the
 * response or a transport failure arrives. No state is kept beyond the single shared instance.
 */
package app.trade;

import app.model.CountSummary;
import app.model.LegListHolder;
import app.model.NameValue;
import app.model.Labeled;
import app.protocol.IntPair;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.json.JsonMapper;


import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpStatusClass;
import io.netty.util.CharsetUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import reactor.core.publisher.Mono;
import reactor.netty.http.client.HttpClient;
import reactor.netty.http.client.HttpClientResponse;

public class MarketInfoClient {

  /**
   * Created eagerly when the class loads; getInstance always returns this same object.
   */
  private static MarketInfoClient instance = new MarketInfoClient();
  private static final Logger log = LoggerFactory.getLogger(MarketInfoClient.class);

  private MarketInfoClient() {}

  public static MarketInfoClient getInstance() {
    return instance;
  }

  /**
   * Requests guest platform info for report group DEMOPLATFM and hands the callback either a
   * CountSummary reply with a null error, or a null reply with a Labeled error.
   */
  public void requestPlatformInfo(
      HttpClient httpClient, BiConsumer<CountSummary, Labeled> callback) {
    // Only failures while setting up the request reach this catch and are rethrown unchecked;
    // failures during the exchange reach the callback as errors through onErrorResume.
    try {
      ((HttpClient.ResponseReceiver<?>) httpClient
          .get()
          .uri("/platform/guest-info?reportGroup=DEMOPLATFM"))
          .responseSingle(
              (BiFunction<HttpClientResponse, reactor.netty.ByteBufMono, Mono<IntPair<CountSummary, Labeled>>>) (response, body) -> {
                // A non-success status is only logged here; the body is still read so that its
                // text can be passed on in the error below.
                if (response.status().codeClass() != HttpStatusClass.SUCCESS) {
                  log.error(
                      "error in requestPlatformInfo http response. status="
                          + response.status().codeAsText());
                }
                // An empty body becomes an empty string, so the map step still runs and the
                // callback is still invoked.
                return body
                    .asString(CharsetUtil.UTF_8)
                    .defaultIfEmpty("")
                    .map(
                        content -> {
                          IntPair<CountSummary, Labeled> result;
                          try {
                            if (response.status().codeClass() == HttpStatusClass.SUCCESS) {
                              final ObjectMapper m = new JsonMapper();
                              final ObjectReader vrdr =
                                  m.readerFor(new WatchListTypeRef(this));
                              final JsonNode tree = m.readTree(content);
                              // A missing marketRecommend field leaves the recommendation list
                              // empty; a present one is copied into a vavr List and exposed
                              // read-only through asJava.
                              List<String> markets = Collections.emptyList();
                              final JsonNode marketsNode = tree.get("marketRecommend");
                              if (marketsNode != null) {
                                markets = io.vavr.collection.List.ofAll(vrdr.<List<String>>readValue(marketsNode)).asJava();
                              }

                              // A missing maxWatchList or maxMarketListRecommend field makes get
                              // return null and throws, which the catch below turns into an error;
                              // a non-numeric value reads as 0. For
                              // {"maxWatchList":20,"maxMarketListRecommend":5} the reply gets
                              // maxWatchList 20, marketSubscription 5 and an empty recommendation
                              // list.
                              int maxWatchList = tree.get("maxWatchList").asInt();
                              int maxMarketListRecommend = tree.get("maxMarketListRecommend").asInt();

                              PlatformInfoRequestReplyImpl result1 = PlatformInfoRequestReplyImpl.builder()
                                  .marketRecommand(markets)
                                  .marketSubscription(maxMarketListRecommend)
                                  .maxWatchList(maxWatchList)
                                  .build();
                              result = new IntPair<>(result1, null);
                            } else {
                              // The error carries the status code text, such as "404", and the raw
                              // response body.
                              result =
                                  new IntPair<>(
                                      null,
                                      new ErrorImpl(
                                          response.status().codeAsText().toString(),
                                          content));
                            }
                          } catch (Exception e) {
                            // Parse failures are reported with the status text "500" and only the
                            // first stack frame of the exception, not its message.
                            result =
                                new IntPair<>(
                                    null,
                                    new ErrorImpl(
                                        HttpResponseStatus.INTERNAL_SERVER_ERROR
                                            .codeAsText()
                                            .toString(),
                                        e.getStackTrace()[0].toString()));
                          }
                          return result;
                        });
              })
          .onErrorResume(
              e ->
                  Mono.just(
                      new IntPair<CountSummary, Labeled>(
                          null,
                          new ErrorImpl(
                              HttpResponseStatus.INTERNAL_SERVER_ERROR.codeAsText().toString(),
                              String.valueOf(e)))))
          .subscribe(
              (Consumer<IntPair<CountSummary, Labeled>>) result -> {
                // One argument is always null: the reply on failure, the error on success.
                callback.accept(result.first, result.second);
              });
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Requests the chart code mappings and reports a LegListHolder reply or a Labeled error to the
   * callback, with the same status, empty-body and failure handling as requestPlatformInfo.
   */
  public void requestChartCodeMapping(
      HttpClient httpClient,
      BiConsumer<LegListHolder,Labeled> callback) {
    try {
      ((HttpClient.ResponseReceiver<?>) httpClient
          .get()
          .uri("/platform/chart-info"))
          .responseSingle(
              (BiFunction<HttpClientResponse, reactor.netty.ByteBufMono, Mono<IntPair<LegListHolder, Labeled>>>) (response, body) -> {
                if (response.status().codeClass() != HttpStatusClass.SUCCESS) {
                  log.error(
                      "error in requestChartCodeMapping http response. status="
                          + response.status().codeAsText());
                }
                return body
                    .asString(CharsetUtil.UTF_8)
                    .defaultIfEmpty("")
                    .map(
                        content -> {
                          IntPair<LegListHolder,Labeled> result;
                          try {
                            if (response.status().codeClass() == HttpStatusClass.SUCCESS) {
                              final ObjectMapper m = new JsonMapper();
                              final JsonNode tree = m.readTree(content);
                              List<NameValue> mappings = new ArrayList<>();
                              // Iterating the tree visits each element of a top-level JSON array;
                              // an element lacking chart or contract throws and becomes a "500"
                              // error. For [{"chart":"A","contract":"B"}] the reply holds one
                              // mapping with chart A and contract B, and an empty array gives an
                              // empty mapping list.
                              for(JsonNode charCodeMapping : tree){
                                String chart = charCodeMapping.get("chart").asText();
                                String contract = charCodeMapping.get("contract").asText();
                                mappings.add(ChartCodeMappingImpl.builder().chart(chart).contract(contract).build());
                              }
                              // The collected mappings are copied into a vavr List and handed out
                              // as a read-only java.util.List.
                              ChartInfoRequestReplyImpl result1 = ChartInfoRequestReplyImpl.builder()
                                  .mapping(io.vavr.collection.List.ofAll(mappings).asJava())
                                  .build();
                              result = new IntPair<>(result1, null);
                            } else {
                              result =
                                  new IntPair<>(
                                      null,
                                      new ErrorImpl(
                                          response.status().codeAsText().toString(),
                                          content));
                            }
                          } catch (Exception e) {
                            // As in requestPlatformInfo, only the first stack frame of the
                            // exception is reported.
                            result =
                                new IntPair<>(
                                    null,
                                    new ErrorImpl(
                                        HttpResponseStatus.INTERNAL_SERVER_ERROR
                                            .codeAsText()
                                            .toString(),
                                        e.getStackTrace()[0].toString()));
                          }
                          return result;
                        });
              })
          .onErrorResume(
              e ->
                  Mono.just(
                      new IntPair<LegListHolder, Labeled>(
                          null,
                          new ErrorImpl(
                              HttpResponseStatus.INTERNAL_SERVER_ERROR.codeAsText().toString(),
                              String.valueOf(e)))))
          .subscribe(
              (Consumer<IntPair<LegListHolder,Labeled>>) result -> {
                callback.accept(result.first,result.second);
              });
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
