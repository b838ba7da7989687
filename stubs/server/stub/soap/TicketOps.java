/* Stand-in server: maintenance, common-area and service requests, and tracking them. */
package stub.soap;

class TicketOps implements SoapServer.Area {

    @Override
    public void install(SoapServer server) {
    }
}
