/*
 * Shows a list of label and value rows describing the contract terms of one product passed in
 * through the intent. When the app-wide clearOnLogout flag is set, the rows are built at once from
 * cached symbol settings. Otherwise they are built from a PactDetails response fetched through
 * MetalService. Both paths fill the same fifteen labels in the same order and hand the list to one
 * PactAdapter. Callers open the screen with the companion start method, which stores the Product
 * under the key that the lazy product property reads back.
 */
package net.lannevio.copymaster.activity.chart

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.lannevio.copymaster.R.id
import net.lannevio.copymaster.adapter.PactAdapter
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.basic.HttpCallback
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.bean.IResult
import net.lannevio.copymaster.bean.Pact
import net.lannevio.copymaster.bean.PactDetails
import net.lannevio.copymaster.helpers.LocaleUtils
import net.lannevio.copymaster.impl.MetalService
import net.lannevio.copymaster.sqlite.Product
import net.lannevio.marketmaster.appdemo2.R
import retrofit2.Call
import retrofit2.Response

class PactActivity : BaseActivity() {
    /**
     * Built once per activity from the app-wide Retrofit instance; it is only used on the network
     * path.
     */
    private val service = App.getInstance().retrofit.create(MetalService::class.java)

    /**
     * Lazy, so the intent is read on first use rather than at construction. The cast throws if the
     * extra is missing or was stored as null.
     */
    private val product: Product by lazy {
        intent.getSerializableExtra(EXTRA_PRODUCT) as Product
    }

    /**
     * One adapter instance serves both paths, so whichever path runs replaces its data through
     * setData.
     */
    private val adapter: PactAdapter by lazy {
        PactAdapter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_part
    }

    override fun initView() {
        findViewById<TextView>(id.top_bar_title).text = getString(R.string.contract_details)
        findViewById<ImageView>(id.top_bar_back).setOnClickListener { finish() }
    }

    override fun initData() {
        // The recycler is given its layout manager and adapter before any data exists, so the rows
        // appear when setData is called.
        val mRecycler = findViewById<RecyclerView>(id.pact_recycler)
        mRecycler.layoutManager = LinearLayoutManager(this)
        mRecycler.adapter = adapter
        mRecycler.itemAnimator = DefaultItemAnimator()
        // The flag alone picks the source. When it is true, no request is made and the cached
        // symbol settings must hold an entry for this product's code.
        if (App.getInstance().clearOnLogout) {
            // The lookup is keyed by product.code. If no entry exists, the !! on the next use
            // throws.
            val symbolConfig =
                DataCache.getSymbolConfigs()[product.code]
            val list = ArrayList<Pact>()
            // The language code picks the name field: "en" gives nameEn, "sc" gives name, and any
            // other code, such as "tc", gives nameTc. A null name becomes an empty string.
            val productName =
                when (LocaleUtils.getLanguageCode()) {
                    "en" -> product.nameEn
                    "sc" -> product.name
                    else -> product.nameTc
                } ?: ""
            // Rows are appended in label order from tips1 to tips15. The network branch uses the
            // same order, so each label keeps the same position on both paths.
            list.add(
                Pact(
                    getString(R.string.contract_tips1),
                    productName
                )
            )
            list.add(
                Pact(
                    getString(R.string.contract_tips2),
                    symbolConfig!!.contractSize.toString()
                )
            )
            // The cache supplies values only for rows 2 and 4 to 7. Row 3 and rows 8 to 14 show
            // "-" on this path.
            list.add(
                Pact(
                    getString(R.string.contract_tips3),
                    "-"
                )
            )
            list.add(
                Pact(
                    getString(R.string.contract_tips4),
                    symbolConfig.digits.toString()
                )
            )
            list.add(
                Pact(
                    getString(R.string.contract_tips5),
                    symbolConfig.spreadDiff.toString()
                )
            )
            list.add(
                Pact(
                    getString(R.string.contract_tips6),
                    symbolConfig.volumeMin.toString()
                )
            )
            list.add(
                Pact(
                    getString(R.string.contract_tips7),
                    symbolConfig.volumeStep.toString()
                )
            )
            list.add(Pact(getString(R.string.contract_tips8), "-"))
            list.add(Pact(getString(R.string.contract_tips9), "-"))
            list.add(Pact(getString(R.string.contract_tips10), "-"))
            list.add(Pact(getString(R.string.contract_tips11), "-"))
            list.add(Pact(getString(R.string.contract_tips12), "-"))
            list.add(Pact(getString(R.string.contract_tips13), "-"))
            list.add(Pact(getString(R.string.contract_tips14), "-"))
            // The last row carries only its label, with an empty value on both paths.
            list.add(Pact(getString(R.string.contract_tips15), ""))
            adapter.setData(list)
        } else {
            // The request is asynchronous. The list stays empty until the callback delivers data,
            // and nothing updates it if the activity is closed first.
            service.getPactDetails(product.code).enqueue(object :
                HttpCallback<IResult<PactDetails>>() {
                override fun handleResponse(
                    call: Call<IResult<PactDetails>>,
                    response: Response<IResult<PactDetails>>
                ) {
                    // Rows are built only when both the HTTP status and the body's own success
                    // flag are true. Any other outcome leaves the list empty and shows no message.
                    if (response.isSuccessful && response.body()?.isSuccessful == true) {
                        // The body can succeed yet carry null data. In that case every row value
                        // falls back to an empty string rather than "-".
                        val data = response.body()?.data
                        val list = ArrayList<Pact>()
                        list.add(
                            Pact(
                                getString(R.string.contract_tips1),
                                data?.prodName ?: ""
                            )
                        )
                        list.add(
                            Pact(
                                getString(R.string.contract_tips2),
                                data?.contractUnit ?: ""
                            )
                        )
                        list.add(
                            Pact(
                                getString(R.string.contract_tips3),
                                data?.currencyUnit ?: ""
                            )
                        )
                        list.add(
                            Pact(
                                getString(R.string.contract_tips4),
                                data?.priceDecimalPlaces ?: ""
                            )
                        )
                        list.add(
                            Pact(
                                getString(R.string.contract_tips5),
                                data?.spread ?: ""
                            )
                        )
                        list.add(
                            Pact(
                                getString(R.string.contract_tips6),
                                data?.singleTransNum ?: ""
                            )
                        )
                        list.add(
                            Pact(
                                getString(R.string.contract_tips7),
                                data?.handNumDiff ?: ""
                            )
                        )
                        list.add(
                            Pact(
                                getString(R.string.contract_tips8),
                                data?.initialMargin ?: ""
                            )
                        )
                        list.add(
                            Pact(
                                getString(R.string.contract_tips9),
                                data?.vacationMargin ?: ""
                            )
                        )
                        list.add(
                            Pact(
                                getString(R.string.contract_tips10),
                                data?.lockMargin ?: ""
                            )
                        )
                        // Buy and sell rollovers share one row as "buy/sell". For example,
                        // rolloversBuy 1.5 and rolloversSell -2.3 give "1.5/-2.3", while null data
                        // or a null buy value gives an empty string.
                        val swap = if (data == null || data.rolloversBuy == null) {
                            ""
                        } else {
                            data.rolloversBuy.toString() + "/" + data.rolloversSell
                        }
                        list.add(Pact(getString(R.string.contract_tips11), swap))
                        list.add(
                            Pact(
                                getString(R.string.contract_tips12),
                                data?.interestRateDay ?: ""
                            )
                        )
                        list.add(
                            Pact(
                                getString(R.string.contract_tips13),
                                data?.transTime ?: ""
                            )
                        )
                        list.add(
                            Pact(
                                getString(R.string.contract_tips14),
                                data?.settleTime ?: ""
                            )
                        )
                        list.add(Pact(getString(R.string.contract_tips15), ""))
                        adapter.setData(list)
                    }
                }

                // A failed request shows a network-error toast and leaves the list empty.
                override fun onRequestError() {
                    ToastUtils.show(this@PactActivity, R.string.error_not_found_net)
                }
            })
        }
    }


    companion object {
        /**
         * This key is shared by start, which writes the extra, and the product property, which
         * reads it back.
         */
        private const val EXTRA_PRODUCT = "PACT_METAL"
        /**
         * The Product is stored as a serializable extra. A null product is accepted here but makes
         * the screen throw on its first read of product.
         */
        fun start(mContext: Context, product: Product?) {
            val intent = Intent(mContext, PactActivity::class.java)
            intent.putExtra(EXTRA_PRODUCT, product)
            mContext.startActivity(intent)
        }
    }
}
