package com.lanrario;

public class SkuDetails {

	private String price;

	public SkuDetails(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}
}
