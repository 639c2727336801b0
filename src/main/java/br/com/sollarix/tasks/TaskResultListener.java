package br.com.sollarix.tasks;

/**
 * The model is the task's result object, routeName is its MODEL_NAME, and responseTag is
 * TAG_SUCCESS or TAG_ERROR.
 */
public interface TaskResultListener {
    /**
     * Método disparado ao concluir a execução do json task.
     */
    void afterExecute(Object model, final String routeName, final int responseTag);
}
