package ctrip.business;

/**
 * Stand-in for the platform's response entity: the response bean that answers one request entity.
 */
public class BusinessResponseEntity {
    private final Object responseBean;

    public BusinessResponseEntity(Object responseBean) {
        this.responseBean = responseBean;
    }

    public Object getResponseBean() {
        return responseBean;
    }
}
