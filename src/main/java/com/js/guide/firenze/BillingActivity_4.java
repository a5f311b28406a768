package com.js.guide.firenze;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.b_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.h;
import com.android.billingclient.api.i;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;
import com.android.billingclient.api.m;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class BillingActivity_4 extends Activity implements com.android.billingclient.api.j {
    private com.android.billingclient.api.b_2 billingClient;
    private Button buyButton;
    static String productId = "com.js.guide.firenze.support";
    static int quantity = 0;
    String label;

    public BillingActivity_4() {
        new Semaphore(1, true);
    }

    private void launchPurchaseFlow() {
        List<String> arrayList = new ArrayList<>();
        arrayList.add("com.js.guide.firenze.support3a");
        l.a_2 paramsBuilder = l.c();
        paramsBuilder.b(arrayList);
        paramsBuilder.c("inapp");
        this.billingClient.g(paramsBuilder.a(), new m() {
            @Override // com.android.billingclient.api.m
            public void a(f_2 billingResult, List<k> list) {
                if (billingResult.b() == 0) {
                    if (list != null && list.size() > 0) {
                        e_2.a_2 flowBuilder = e_2.b();
                        flowBuilder.b(list.get(0));
                        BillingActivity_4.this.billingClient.d(BillingActivity_4.this, flowBuilder.a());
                        return;
                    }
                    Toast.makeText(BillingActivity_4.this.getApplicationContext(), "Purchase Item not Found", 0).show();
                    return;
                }
                Toast.makeText(BillingActivity_4.this.getApplicationContext(), " Error " + billingResult.a(), 0).show();
            }
        });
    }

    public static String queryPrice(final String str) {
        List<String> arrayList = new ArrayList<>();
        Log.d("JS", "1111111111111111111b billing _" + JsGuideV.versionCode);
        arrayList.add("com.js.guide.firenze.support3a");
        arrayList.add("item2");
        arrayList.add("item3");
        final l.a_2 paramsBuilder = l.c();
        paramsBuilder.b(arrayList);
        paramsBuilder.c("inapp");
        final String[] result = {"0"};
        Context appContext = MyApplication.getAppContext();
        com.android.billingclient.api.j purchasesListener = new com.android.billingclient.api.j() {
            @Override // com.android.billingclient.api.j
            public void a(f_2 billingResult, List<i> list) {
            }
        };
        b_2.a_2 clientBuilder = b_2.e(appContext);
        clientBuilder.c(purchasesListener);
        clientBuilder.b();
        final com.android.billingclient.api.b_2 client = clientBuilder.a();
        client.h(new d_2() {
            @Override // com.android.billingclient.api.d_2
            public void b() {
            }

            @Override // com.android.billingclient.api.d_2
            public void a(f_2 billingResult) {
                if (billingResult.b() == 0) {
                    client.g(paramsBuilder.a(), new m() {
                        @Override // com.android.billingclient.api.m
                        public void a(f_2 detailsResult, List<k> list) {
                            if (detailsResult.b() == 0 && list != null) {
                                for (k skuDetails : list) {
                                    String sku = skuDetails.c();
                                    String price = skuDetails.b();
                                    if ("item1".equals(sku)) {
                                        result[0] = price;
                                    } else if ("item2".equals(sku)) {
                                        String[] resultRef = result;
                                        resultRef[0] = resultRef[0];
                                    } else if ("com.js.guide.firenze.support3a".equals(sku)) {
                                        JsGuideV.versionCode = price;
                                        Log.d("JS", "bbbbbbbbbbbbbbbbbbb billing _" + JsGuideV.versionCode);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
        Log.d("JS", "22222222222222222222222 billing _" + JsGuideV.versionCode);
        // The query runs asynchronously, so this usually still returns the initial value
        return result[0];
    }

    private void showPurchaseComplete() {
        getApplicationContext();
        setContentView(R.layout.app_billing_end);
        ((TextView) findViewById(R.id.textResult)).setText(getString(R.string.billing_end_ok));
        UserAccounts.incrementUserField(JsGuideV.deviceId, "pp", quantity);
        DataRepository.incrementUserColumn("1", "usubnbre", 1);
        DataRepository.incrementUserColumn("1", "uamount", quantity);
        JsGuideV.appLevel = 3;
        ContentValues contentValues = new ContentValues();
        contentValues.put("univeau", Integer.valueOf(JsGuideV.appLevel));
        DataRepository.updateUser("1", contentValues);
        Log.d("JS", "In-app Billing notation: " + DataRepository.getUserIntColumn("1", 3));
        Log.d("JS", "In-app Billing FinishedListener launch consume" + productId);
    }

    @Override // com.android.billingclient.api.j
    public void a(f_2 billingResult, List<i> list) {
        if (billingResult.b() == 0 && list != null) {
            processPurchases(list);
        } else if (billingResult.b() == 7) {
            List<i> ownedPurchases = this.billingClient.f("inapp").a();
            if (ownedPurchases != null) {
                processPurchases(ownedPurchases);
            }
        } else if (billingResult.b() == 1) {
            Toast.makeText(getApplicationContext(), "Purchase Canceled", 0).show();
        } else {
            Toast.makeText(getApplicationContext(), "Error " + billingResult.a(), 0).show();
        }
    }

    void processPurchases(List<i> list) {
        for (i purchase : list) {
            g_2.a_2 consumeBuilder = g_2.b();
            consumeBuilder.b(purchase.b());
            g_2 consumeParams = consumeBuilder.a();
            h consumeListener = new h() {
                @Override // com.android.billingclient.api.h
                public void a(f_2 billingResult, String str) {
                    if (billingResult.b() == 0) {
                        BillingActivity_4.this.showPurchaseComplete();
                    }
                }
            };
            this.billingClient.a(consumeParams, consumeListener);
        }
    }

    public String loadProductDetails(String str) {
        List<String> arrayList = new ArrayList<>();
        arrayList.add("com.js.guide.firenze.support3a");
        arrayList.add("item2");
        arrayList.add("item3");
        l.a_2 paramsBuilder = l.c();
        paramsBuilder.b(arrayList);
        paramsBuilder.c("inapp");
        final String[] result = {"0"};
        this.billingClient.g(paramsBuilder.a(), new m() {
            @Override // com.android.billingclient.api.m
            public void a(f_2 billingResult, List<k> list) {
                if (billingResult.b() == 0 && list != null) {
                    for (k skuDetails : list) {
                        String sku = skuDetails.c();
                        String price = skuDetails.b();
                        if ("item1".equals(sku)) {
                            result[0] = price;
                        } else if ("item2".equals(sku)) {
                            String[] resultRef = result;
                            resultRef[0] = resultRef[0];
                        } else if ("com.js.guide.firenze.support3a".equals(sku)) {
                            JsGuideV.versionCode = price;
                            Log.d("JS", "bbbbbbbbbbbbbbbbbbb billing _" + BillingActivity_4.this.label);
                        }
                    }
                }
            }
        });
        return result[0];
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.app_billing_buy2);
        this.buyButton = (Button) findViewById(R.id.buy_one);
        TextView textView = (TextView) findViewById(R.id.textView11);
        textView.setText("eeeee");
        b_2.a_2 clientBuilder = b_2.e(this);
        clientBuilder.b();
        clientBuilder.c(this);
        this.billingClient = clientBuilder.a();
        this.billingClient.h(new d_2() {
            @Override // com.android.billingclient.api.d_2
            public void b() {
            }

            @Override // com.android.billingclient.api.d_2
            public void a(f_2 billingResult) {
                if (billingResult.b() == 0) {
                    BillingActivity_4.this.loadProductDetails("product_name");
                }
            }
        });
        this.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                if (BillingActivity_4.this.billingClient.c()) {
                    Log.d("JS", "buy_one 0 ");
                    BillingActivity_4.quantity = 3;
                    BillingActivity_4.productId = "com.js.guide.firenze.support3a";
                    BillingActivity_4.this.launchPurchaseFlow();
                }
            }
        });
        loadProductDetails("product_name");
        Log.d("JS", "aaaaaaaaaaaaaaaaaaaaaaa billing 1" + JsGuideV.versionCode);
        textView.setText(JsGuideV.versionCode);
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
        com.android.billingclient.api.b_2 client = this.billingClient;
        if (client != null) {
            client.b();
        }
    }
}
