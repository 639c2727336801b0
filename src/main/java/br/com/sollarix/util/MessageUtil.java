/*
 * Collects the feedback helpers for one Activity: plain, error and confirmation dialogs, Snackbars
 * on a chosen view, spoken messages, speech recognition and a prefilled WhatsApp chat. Dialogs and
 * intents use the Activity, while Snackbars use currentView. The text-to-speech engine is created
 * on the first speak call and kept until shutdown releases it. Recognized speech is returned to
 * the Activity, not to this class.
 */
package br.com.sollarix.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class MessageUtil {

    public static final int REQ_CODE_SPEECH_OUTPUT = 143;
    private final View currentView;
    private final Activity context;
    private TextToSpeech tts;
    /**
     * The text the engine speaks once it is ready; a later call before that replaces it.
     */
    private String textoPendente;

    /**
     * A null currentView is replaced by the window's root view, so Snackbars always have an
     * anchor.
     */
    public MessageUtil(Activity context, View currentView) {

        this.context = context;

        if(currentView != null) {
            this.currentView = currentView;
        } else {
            this.currentView = context.getWindow().getDecorView().getRootView();
        }
    }

    public MessageUtil(Activity context) {

        this(context, context.getWindow().getDecorView().getRootView());
    }

    public void showMessage(String mensagem) {

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);
        alertDialog.setMessage(mensagem);
        alertDialog.setPositiveButton("OK", null);
        alertDialog.create().show();
    }

    public void showErrorMessage(String message, String method) {

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);

        // With a method name, the message gains a blank line and then Seção followed by the name;
        // a null method leaves the message unchanged.
        message = method == null ? message : String.format("%s\n\nSeção: %s", message, method);

        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK", null);
        alertDialog.create().show();
    }

    public void showConfirmationMessage(String message, String textoBtnOk, String textoBtnCancelar, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelarListener) {

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(message).setPositiveButton(textoBtnOk, okListener).
                setNegativeButton(textoBtnCancelar, cancelarListener).create().show();
    }

    public void longToast(String message) {

        Snackbar.make(this.currentView, message, Snackbar.LENGTH_LONG).show();
    }

    public void shortToast(String message) {

        Snackbar.make(this.currentView, message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Speech starts before the Snackbar, and the Snackbar shows whether or not play is set.
     */
    public void audioLongToast(String mensagem, boolean play) {

        if (play) {
            speak(mensagem);
        }

        Snackbar.make(this.currentView, mensagem, Snackbar.LENGTH_LONG).show();
    }

    public void speak(final String texto) {

        try {
            // One engine per MessageUtil, released by shutdown(). Until its init callback has run,
            // speak fails and the callback speaks the newest text instead.
            textoPendente = texto;
            if (tts != null) {
                // QUEUE_FLUSH drops anything still being spoken. Once tts is set, later calls come
                // here whatever the init status was.
                tts.speak(texto, TextToSpeech.QUEUE_FLUSH, null);
                return;
            }
            tts = new TextToSpeech(context, status -> {
                if (status == TextToSpeech.SUCCESS) {
                    int resultado = tts.setLanguage(Locale.getDefault());

                    // If the default locale lacks voice data or support, only an error is logged
                    // and the pending text is not spoken.
                    if (resultado == TextToSpeech.LANG_MISSING_DATA || resultado == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("meuLog", "Linguagem não suportada");
                    } else {
                        tts.speak(textoPendente, TextToSpeech.QUEUE_FLUSH, null);
                    }
                } else {
                    Log.e("meuLog", "Falha na inicialização!");
                }
            });
        } catch (Exception ex) {
            Log.i("meuLog", ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Releases the speech engine; the owner calls it when it is destroyed.
     */
    public void shutdown() {

        if (tts != null) {
            tts.shutdown();
        }
    }

    public void listen(String prompt) {

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Locale text such as pt_BR becomes the tag pt-BR. The recognized text comes back through
        // the Activity's onActivityResult under REQ_CODE_SPEECH_OUTPUT.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toString().replace('_', '-'));
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);

        try {
            this.context.startActivityForResult(intent, REQ_CODE_SPEECH_OUTPUT);
        } catch (Exception e) {
            // When the recognizer cannot be started, the error is shown as a long Snackbar instead
            // of propagating.
            longToast(String.format("Ocorreu o seguinte erro ao iniciar o microfone:\n\n%s", e.getMessage()));
        }
    }

    public void whatsAppMessage(final String telefone, String message) {

        PackageManager packageManager = this.context.getPackageManager();
        Intent i = new Intent(Intent.ACTION_VIEW);

        try {
            // 55 is prepended to telefone as given, without encoding, while the message is
            // URL-encoded as UTF-8, so spaces become plus signs.
            String url = "https://api.whatsapp.com/send?phone=" + "55" + telefone + "&text=" + URLEncoder.encode(message, "UTF-8");
            i.setPackage("com.whatsapp");
            i.setData(Uri.parse(url));
            // setPackage limits the intent to that one app; when no activity resolves it, a
            // Snackbar is shown instead.
            if (i.resolveActivity(packageManager) != null) {
                this.context.startActivity(i);
            } else {
                this.longToast("WhatsApp não instalado ou inacessível");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
