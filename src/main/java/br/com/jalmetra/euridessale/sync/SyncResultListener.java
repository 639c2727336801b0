package br.com.jalmetra.euridessale.sync;

/**
 * Sincronia concluida com sucesso/erro ou em progresso.
 *
 */

public interface SyncResultListener
{

    /**
     * Callbacks for one sync run: each step's start, progress, then end or error.
     */
    void onIniciar(String operacao, String mensagem);
    void onProgresso(int progresso);
    void onFinalizar();
    void onErro(String erro);

}
