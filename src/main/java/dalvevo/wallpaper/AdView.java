/*
 * Adds an ad banner to a layout of the given activity unless a "free" flag is set in the app's
 * private preferences, and lets the user spend points to remove the ads. If the flag is set, the
 * constructor builds no banner and tells TheConnect that ads are off. A click calls noAd, which
 * asks PointHelper for the balance and shows the removal dialog. Confirming with enough points
 * spends them, stores the flag and hides the layout. With too few points, confirming opens the
 * offers screen instead.
 */
package dalvevo.wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nono.AdBannerLayout;
import com.nono.PointHelper;
import com.nono.TheConnect;
import com.nono.UpdatePointsLinstener;

/**
 * 载入广告layout
 */
public class AdView implements View.OnClickListener {
    private Activity mActivity;
    private int layoutId;

    private SharedPreferences sharedPreferences;
    private LinearLayout baseLayout;
    /**
     * Points needed to remove ads. The dialog shows this value, and on confirm it is both compared
     * with the balance and spent.
     */
    public static int FREE = 1;

    public AdView(Activity activity,int id) {
        layoutId = id;
        mActivity = activity;
        baseLayout = (LinearLayout)activity.findViewById(layoutId);
        // The preferences file is named after the package, and its "free" key records that ads
        // were removed.
        sharedPreferences = activity.getSharedPreferences(activity.getPackageName(),Context.MODE_PRIVATE);
        if (!sharedPreferences.getBoolean("free", false)) {
            initAd();
        }else {
            TheConnect.getInstance(mActivity).setAdFree(true);
        }
    }

    /**
     * 提供给外部判断是否加载广告
     */
    public static boolean isShowAd(Context context) {
    	return TheConnect.getInstance(context).isShowAd();
    }

    private void initAd() {
        // Looks up the same layout id again; the banner is added inside this container.
        LinearLayout baseLayout = (LinearLayout)mActivity.findViewById(layoutId);
        AdBannerLayout adView = new AdBannerLayout(mActivity);
        RelativeLayout.LayoutParams adlayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adlayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        adView.setBgColor(mActivity.getResources().getColor(R.color.ad_bg));
        adView.setDelayTime(10L);
        ((TextView)adView.findViewById(2)).setTextColor(Color.WHITE);
        ((TextView)adView.findViewById(3)).setTextColor(Color.BLACK);
        TheConnect.getInstance(mActivity).setAdFreePoints(1);
        baseLayout.addView(adView, adlayoutParams);
    }

    @Override
    public void onClick(View v) {
        // The removal flow runs only while TheConnect still reports that ads are shown.
        if (isShowAd(mActivity)) {
            noAd();   
        }
    }

    public void noAd() {
        // If ads were already removed, only a toast is shown and no points query is made.
        if (sharedPreferences.getBoolean("free", false)) {
            showToast("您已经成功去除广告");
        } else {
            PointHelper.getInstanse(mActivity).getPoints(new UpdatePointsLinstener() {
                @Override
                public void getUpdatePointsFailed(String err) {
                    // -1 marks an unknown balance. The dialog then shows 未知, and because -1 is
                    // below FREE, confirming opens the offers screen.
                    showFreeDialog(-1);
                }

                @Override
                public void getUpdatePoints(String err, int points) {
                    showFreeDialog(points);
                }
            });
        }
    }

    public void showFreeDialog(final int point) {
        AlertDialog.Builder builder=new AlertDialog.Builder(mActivity);
        builder.setTitle("去广告");
        StringBuilder msg = new StringBuilder();
        msg.append("好消息！只需").append(FREE).append("积分即可去除烦人的广告显示！\n免费下载安装推荐软件即可获得积分，所有推荐软件均为免费实用软件，请放心下载！\n");
        msg.append("您的当前积分：");
        if (point < 0) {
            msg.append("未知");
        } else {
            msg.append(point);
        }
        builder.setMessage(msg.toString());
        builder.setPositiveButton("去广告", new DialogInterface.OnClickListener() {           
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Example with FREE at 1: a balance of 0 opens the offers screen, while a balance
                // of 1 or more spends one point.
                if (point < FREE) {
                    TheConnect.getInstance(mActivity).showAppOffers(mActivity,true);
                    showToastLong("积分不足,请下载应用免费获取积分");
                } else {
                    // The spend is passed no callback, so the flag is stored and the banner hidden
                    // right away without waiting for the result.
                    PointHelper.getInstanse(mActivity).spendPoints("adfree", FREE, null);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("free",true);
                    editor.commit();
                    showToast("去广告成功");
                    // Hides the whole container at once. Later constructions skip initAd because
                    // the stored flag is now true.
                    baseLayout.setVisibility(View.GONE);   
                }
            }
        });
        builder.setNegativeButton("免费获取积分", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TheConnect.getInstance(mActivity).showAppOffers(mActivity,true);
            }
        });
        builder.show();
    }

    private void showToast(String str) {
        Toast.makeText(mActivity, str, Toast.LENGTH_SHORT).show();
    }

    private void showToastLong(String str) {
        Toast.makeText(mActivity, str, Toast.LENGTH_LONG).show();
    }
    /**
     * Static factory with the same effect as the constructor.
     */
    public static AdView initAd(Activity activity,int n)
    {
        return new AdView(activity,n); 
    }
}
