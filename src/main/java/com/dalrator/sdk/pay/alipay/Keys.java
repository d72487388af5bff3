package com.dalrator.sdk.pay.alipay;

/**
 * The merchant's Alipay settings: partner id, seller account and the RSA private key (PKCS#8,
 * Base64) that signs the order string. These are placeholders of this build (the key was made
 * for it); a merchant puts its own. Fiap and ShoppingPeople refuse to pay while one is empty.
 */
public class Keys {

	public static final String DEFAULT_PARTNER = "2088000000000000";

	public static final String DEFAULT_SELLER = "pay@shop.example";

	public static final String PRIVATE = "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgEAAoGBAMcLKhsZdesss/2kmy7aoDFoQgMCSizT21CstpO5I4LdSWq6MBRqy+Cz+gu5gZlnY6B1kH7F1maA4Cd+WDC3QPnZI+PcexDfj4ZPGcEDU7IIWE/x+uix39ktKe52VoaZm7bX8dIZjAuPewgNJnBuPzZ/nta+RrPe3EFE+X62QhPvAgMBAAECgYAi1rps+dzg5/ctKzWaUtv9KeF8A1eWVxKpIUHnw10K18605pfpyvOahgX7LWIYxrbybAF5nwky8dXKM9wd0sWFZs2pLkYhX0b+IUK8zN+0pTMAsrgMpBU+8OtX31EjcaOMzRr34X1fIH+qChfOidqbLSOoJiWmFNAFOzatuIG3qQJBAOKqUwIhyWaRxX9uxo05iHJsF3EMI4+t3WK1MoK3xa/VvizXxit9a4+XrvT4cHIZpIcg5WrlEXO3xRVtK+PsP90CQQDgzbOrTBj/zQxN8PatFJJSd0JDL9EGkbOGNCziTUG13SBx+ZkH8HurjmWeqo9nCuw/zImIdMFRRlEhd9DGhQw7AkEA0DXXRGkW4VJcUj/Gwamszja+ncihzfTPHUIHIQ6A2JGGPRkEX6S5LlEOlNa2LAmkGcC9HSFIk7ymnJUJMTguPQJBALzKQ38yEzSQAStbl+3W/uMeoJlICOTZa8ji/Ga4ttyCbgMJuIjAXzu+BH1xg6jntWwG2+GrG8ajpPLUapKtnY0CQQCimDt6zbvlzDtWp9ypHoaddM5AhGBdK25VLYzhsVmqoc29tW0xDsyMUx7JfERBMtnqtBy4Y8G9LT3O4dW2WDMc";

}
