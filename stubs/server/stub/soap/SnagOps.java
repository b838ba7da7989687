/* Stand-in server: snag inspection appointments. */
package stub.soap;

class SnagOps implements SoapServer.Area {

    @Override
    public void install(SoapServer server) {
    }
}
