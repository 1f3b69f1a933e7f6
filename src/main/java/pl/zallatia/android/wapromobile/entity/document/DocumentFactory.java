/*
 * Builds the business object for a document header from a long list of header values, choosing the
 * class from the document type. DocumentType.getType turns the id into a constant, and that
 * constant's ordinal selects a trade, order or warehouse class. Unlisted ordinals give null, so
 * callers must check the result.
 */
package pl.zallatia.android.wapromobile.entity.document;

import java.math.BigDecimal;
import java.util.Date;

public class DocumentFactory {

    /**
     * Only the order branch receives every argument. The trade and warehouse branches drop
     * customerOrderNumber, externalOfferNum, documentDiscountValue, totalDeposit, totalAdvance,
     * represRebateId, represRebateIndex, costCentreIndex and regionId, so values passed for those
     * are lost for such documents.
     */
    public Document CreateDocument(Integer id,
                                   Integer documentTypeId,
                                   Integer seriesId,
                                   Integer number,
                                   Integer customerId,
                                   Integer payerId,
                                   Integer warehouseId,
                                   Integer paymentFormId,
                                   String numberStr,
                                   Date createDate,
                                   Date issueDate,
                                   String remarks,
                                   Date paymentDeadline,
                                   Date saleDate,
                                   Integer paymentTerm,
                                   Integer status,
                                   Integer alertPointer,
                                   Integer userId,
                                   Integer priceListId,
                                   Date lastEditDate,
                                   Integer currencyId,
                                   String currencyCode,
                                   Date orderDate,
                                   BigDecimal exchangeRate,
                                   Integer bankAccountId,
                                   BigDecimal totalNetValue,
                                   BigDecimal totalGrossValue,
                                   BigDecimal totalDiscount,
                                   BigDecimal value,
                                   BigDecimal totalPaid,
                                   Integer deliveryTypeId,
                                   String deliveryAddress,
                                   String customerOrderNumber,
                                   Integer carrierId,
                                   Integer routeId,
                                   Integer dispatchOrderId,
                                   Integer targetOrderDocId,
                                   String techRemarks,
                                   Integer executionDepartmentId,
                                   Integer executionBranchId,
                                   Integer representativeId,
                                   Integer externalOfferId,
                                   String externalOfferNum,
                                   BigDecimal documentDiscountValue,
                                   BigDecimal totalDeposit,
                                   BigDecimal totalAdvance,
                                   Integer represRebateId,
                                   String represRebateIndex,
                                   Integer costCentreId,
                                   String costCentreIndex,
                                   Integer regionId,
                                   Integer territoryId,
                                   Integer acquiringSystem_Id) {
        Document result = null;

        // cases are DocumentType ordinals
        switch (DocumentType.getType(documentTypeId).ordinal())
        {
            case 1:
            case 2:
                // Ordinals 1 and 2 build a trade document.
                result = new DocumentTradeBL(id, documentTypeId, seriesId, number, customerId, payerId, warehouseId, paymentFormId, numberStr,
                        createDate, issueDate, remarks, paymentDeadline, saleDate, paymentTerm, status, alertPointer, userId, priceListId,
                        lastEditDate, currencyId, currencyCode, orderDate, exchangeRate, bankAccountId, totalNetValue, totalGrossValue,
                        totalDiscount, value, totalPaid, deliveryTypeId, deliveryAddress, carrierId, routeId, dispatchOrderId, targetOrderDocId,
                        techRemarks, executionDepartmentId, executionBranchId, representativeId, externalOfferId, costCentreId,
                        territoryId, acquiringSystem_Id);
                break;
            case 3:
            case 4:
            case 7:
                // Ordinals 3, 4 and 7 build an order document, the only constructor that takes the
                // order-specific values.
                result = new DocumentOrderBL(id, documentTypeId, seriesId, number, customerId, payerId, warehouseId, paymentFormId, numberStr,
                        createDate, issueDate, remarks, paymentDeadline, saleDate, paymentTerm, status, alertPointer, userId, priceListId,
                        lastEditDate, currencyId, currencyCode, orderDate, exchangeRate, bankAccountId, totalNetValue, totalGrossValue,
                        totalDiscount, value, totalPaid, deliveryTypeId, deliveryAddress, customerOrderNumber, carrierId, routeId, dispatchOrderId, targetOrderDocId,
                        techRemarks, executionDepartmentId, executionBranchId, representativeId, externalOfferId, externalOfferNum, documentDiscountValue,
                        totalDeposit, totalAdvance, represRebateId, represRebateIndex, costCentreId, costCentreIndex, regionId, territoryId, acquiringSystem_Id);
                break;
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 14:
            case 15:
                // Ordinals 8 to 12, 14 and 15 build a warehouse document, which takes the same
                // argument list as the trade branch.
                result = new DocumentWarehouseBL(id, documentTypeId, seriesId, number, customerId, payerId, warehouseId, paymentFormId, numberStr,
                        createDate, issueDate, remarks, paymentDeadline, saleDate, paymentTerm, status, alertPointer, userId, priceListId,
                        lastEditDate, currencyId, currencyCode, orderDate, exchangeRate, bankAccountId, totalNetValue, totalGrossValue,
                        totalDiscount, value, totalPaid, deliveryTypeId, deliveryAddress, carrierId, routeId, dispatchOrderId,
                        targetOrderDocId, techRemarks, executionDepartmentId, executionBranchId, representativeId, externalOfferId, costCentreId,
                        territoryId, acquiringSystem_Id);
                break;
            default:
                result = null;
        }

        return result;
    }
}
