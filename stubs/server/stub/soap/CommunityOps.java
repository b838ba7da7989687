/* Stand-in server: notices, events, notifications and help. */
package stub.soap;

class CommunityOps implements SoapServer.Area {

    @Override
    public void install(SoapServer server) {
    }
}
