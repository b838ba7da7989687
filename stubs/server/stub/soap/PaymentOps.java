/* Stand-in server: statement, invoices and payments. */
package stub.soap;

class PaymentOps implements SoapServer.Area {

    @Override
    public void install(SoapServer server) {
    }
}
