package br.com.selvevel.smartradio.listener;

/**
 * The listener's profile as the server last gave it; its texts are never null.
 */
public class Listener {
    public boolean logged;
    public String picture = "";
    public String name = "";
    public String email = "";
    public String cpf = "";
    public String rg = "";
    public String phone = "";
    public String birthday = "";
    public String gender = "";
    public Address address = new Address();

    public static class Address {
        public String postalCode = "";
        public String state = "";
        public String city = "";
        public String neighborhood = "";
        public String street = "";
        public String number = "";
        public String complement = "";
    }
}
