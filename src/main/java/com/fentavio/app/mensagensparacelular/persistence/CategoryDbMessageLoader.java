package com.fentavio.app.mensagensparacelular.persistence;

import java.util.List;

/**
 * Implementação de DbMessageLoader que carrega mensagens 
 * a partir de uma categoria no banco de dados
 */

public class CategoryDbMessageLoader extends DbMessageLoader {
	
	private Category mCategory;
	
	public CategoryDbMessageLoader(DbAdapter dbAdapter, Category category){
		super(dbAdapter);
		mCategory = category;
	}

	@Override
	protected List<Message> loadMessagesFromDb(DbAdapter dbAdapter) {
		return dbAdapter.getMessages(mCategory);
	}
	
	/**
	 * Later calls to loadMessagesFromDb read from the new category.
	 */
	public void setCategory(Category category){
		mCategory = category;
	}

}
