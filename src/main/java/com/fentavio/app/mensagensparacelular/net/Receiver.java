package com.fentavio.app.mensagensparacelular.net;

/**
 * Interface genérica para uma classe
 * assíncrona retornar dados para um listener 
 */
public interface Receiver<T>{

	/**
	 * Hands the data produced by the asynchronous work to the listener.
	 */
	public void onReceived(T data);
}
