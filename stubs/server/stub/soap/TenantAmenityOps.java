/* Stand-in server: tenants and amenities. */
package stub.soap;

class TenantAmenityOps implements SoapServer.Area {

    @Override
    public void install(SoapServer server) {
    }
}
