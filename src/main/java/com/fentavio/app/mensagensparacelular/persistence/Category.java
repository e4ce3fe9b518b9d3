package com.fentavio.app.mensagensparacelular.persistence;

/**
 * Classe PONO que representa uma categoria do 
 * aplicativo. Carrega os dados suficientes para
 * apresentar as categorias em listas ou 
 * spinners através do método toString.
 */

public class Category {

	public final long id;
	public final String name;
	public final boolean isPlus;
	
	/**
	 * Package-private, so only the persistence package creates categories.
	 */
	Category(long id, String name, boolean isPlus) {
		this.id = id;
		this.name = name;
		this.isPlus = isPlus;
	}
	
	@Override
	public String toString() {
		return name;
	}
}
