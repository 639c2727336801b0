/*
 * Formats sync operations for display, turning underscores into spaces and numbering operations
 * from one in declaration order.
 */
package br.com.jalmetra.euridessale.sync;

/**
 * Utilitários para Classe de Sync
 *
 */
public class SyncUtil
{

    public static String operacaoToString(Operacao operacao)
    {
        return operacao.toString().replace("_", " ");
    }

    public static int getNumeroOperacao(Operacao operacao)
    {
        return operacao.ordinal() + 1;
    }

}
