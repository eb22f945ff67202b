/*
 * Wraps the arguments of a searchTariffPlans web-service call in one JAXB element in the tariff
 * service namespace: search parameters, sort keys and a page. The marshaller builds the request
 * element from the three fields, and the plain getters and setters let the caller fill the wrapper
 * and the service read it back. Nothing is checked or copied on the way, so the stored sort array
 * is the caller's own array.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.Page;

/**
 * Field access makes JAXB bind the private fields directly, and propOrder fixes the child order as
 * searchParameters, sort, page.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "searchTariffPlans", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/", propOrder = {
    "searchParameters",
    "sort",
    "page"
})
@XmlRootElement(name = "searchTariffPlans", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
public class SearchTariffPlans {

    // The empty namespace leaves child elements unqualified, even though the root element sits in
    // the service namespace.
    @XmlElement(name = "searchParameters", namespace = "")
    private ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlanSearchParameters searchParameters;
    @XmlElement(name = "sort", namespace = "", nillable = true)
    private String[] sort;
    @XmlElement(name = "page", namespace = "")
    private Page page;

    /**
     * 
     * @return
     *     returns TariffPlanSearchParameters
     */
    public ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlanSearchParameters getSearchParameters() {
        return this.searchParameters;
    }

    /**
     * 
     * @param searchParameters
     *     the value for the searchParameters property
     */
    public void setSearchParameters(ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlanSearchParameters searchParameters) {
        this.searchParameters = searchParameters;
    }

    /**
     * 
     * @return
     *     returns String[]
     */
    public String[] getSort() {
        return this.sort;
    }

    /**
     * 
     * @param sort
     *     the value for the sort property
     */
    public void setSort(String[] sort) {
        this.sort = sort;
    }

    /**
     * 
     * @return
     *     returns Page
     */
    public Page getPage() {
        return this.page;
    }

    /**
     * 
     * @param page
     *     the value for the page property
     */
    public void setPage(Page page) {
        this.page = page;
    }

}
