/*
 * The premium screen, opened from the locked modules, topics and dialogs. It lists the store's
 * subscriptions with their prices; a purchase that the store reports paid is stored with
 * Helper.savePurchase (and then sent with every request, so the server unlocks the content) and
 * the screen closes; otherwise it says the purchase was not made and stores nothing.
 */
package lv.zenvafen.sbrulv.activities;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.base.BaseActivity;
import lv.zenvafen.sbrulv.utils.Helper;
import store.Store;

public class SubscribeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Premium");
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_audio_orange));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_close);

        LinearLayout products = (LinearLayout) findViewById(R.id.productsContainer);
        LayoutInflater inflater = getLayoutInflater();
        for (final Store.Product product : Store.getSubscriptions()) {
            View row = inflater.inflate(R.layout.subscribe_item, products, false);
            ((TextView) row.findViewById(R.id.tv_title)).setText(product.getTitle());
            ((TextView) row.findViewById(R.id.tv_price)).setText(product.getPrice());
            Button buy = (Button) row.findViewById(R.id.btn_buy);
            buy.setTag(product.getProductId());
            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buy(product.getProductId());
                }
            });
            products.addView(row);
        }
    }

    private void buy(String productId) {
        String purchase = Store.purchase(productId);
        if (purchase == null) {
            Toast.makeText(this, "Покупка не совершена", Toast.LENGTH_LONG).show();
            return;
        }
        Helper.savePurchase(purchase);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return false;
        }
    }
}
