/*
 * Shows a splash screen with a vertical gradient background and waits two seconds on the main
 * thread. It then checks on a background thread whether a token is saved, and opens MainActivity
 * or InitScreenActivity accordingly.
 */
package com.valvobex.candeiasandroid.activities;

import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.util.Utility;

public class SplashScreenActivity extends AppCompatActivity {

    private final Handler splashHandler = new Handler();
    private Runnable splashRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        View view = findViewById(R.id.main);

        //Aplicando cor de fundo gradiente
        fillCustomGradient(view);

        //Definindo um cronometro para rodar o método que verifica se há token salvo
        splashRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs 2000 ms after onResume, on the main thread, where the Handler was created.
                nextActivity();
            }

        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        splashHandler.postDelayed(splashRunnable, 2000L);
    }

    @Override
    protected void onPause() {
        splashHandler.removeCallbacks(splashRunnable);
        super.onPause();
    }

    private void nextActivity() {
        // The token check runs on AsyncTask's shared executor, not the main thread, and the next
        // activity is started from there.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (Utility.userHasToken(SplashScreenActivity.this)) {
                    Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                    startActivity(intent);
                    // With a token, only this splash is finished.
                    finish();
                } else {
                    Intent intent = new Intent(SplashScreenActivity.this, InitScreenActivity.class);
                    startActivity(intent);
                    // Without a token the whole task is cleared, so back cannot return to earlier
                    // screens; finish is the fallback if finishAffinity throws.
                    try {
                        finishAffinity();
                    } catch (Exception e) {
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Preenche infos o pano de fundo gradiente
     */
    private void fillCustomGradient(View view) {
        Drawable[] layers = new Drawable[1];
        ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // Called whenever the drawable is resized, and it uses the view height rather than
                // the height argument. For a view 1000 px tall, primary fills y 0 to 420 and
                // blends into gradientBottom by y 1000; CLAMP keeps the end colors beyond that
                // range.
                LinearGradient lg = new LinearGradient(0, 0, 0, view.getHeight(),
                        new int[]{
                                getResources().getColor(R.color.primary),
                                getResources().getColor(R.color.gradientBottom),
                        },
                        new float[]{
                                0.42f,
                                1f
                        }, Shader.TileMode.CLAMP);
                return lg;
            }
        };

        PaintDrawable p = new PaintDrawable();
        p.setShape(new RectShape());
        p.setShaderFactory(sf);
        // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the top corners get radius 5 and the bottom corners stay square.
        p.setCornerRadii(new float[]{5, 5, 5, 5, 0, 0, 0, 0});

        layers[0] = p;
        LayerDrawable composite = new LayerDrawable(layers);

        view.setBackgroundDrawable(composite);
    }

}
