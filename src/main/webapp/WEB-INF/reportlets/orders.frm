<?xml version="1.0" encoding="UTF-8"?>
<Form xmlVersion="20170720">
  <Widget class="com.fr.form.ui.container.WFitLayout">
    <WidgetName name="body"/>
    <Widget class="com.fr.form.ui.ElementCaseEditor" x="0" y="0" width="600" height="400">
      <WidgetName name="orders"/>
      <FormElementCase>
        <ColumnWidth defaultValue="3175000">3175000,3175000,2116667</ColumnWidth>
        <CellElementList>
          <C c="0" r="0"><O t="S">Customer</O></C>
          <C c="1" r="0"><O t="S">Product</O></C>
          <C c="2" r="0"><O t="S">Quantity</O></C>
          <C c="0" r="1">
            <O t="XMLable" class="com.fr.report.cell.cellattr.core.group.DSColumn" dsName="orders" column="CUSTOMER">
              <Condition class="com.fr.data.condition.FormulaCondition"><Formula>$customer = "" || CUSTOMER = $customer</Formula></Condition>
              <RG class="com.fr.report.cell.cellattr.core.group.FunctionGrouper" divideMode="1"/>
            </O>
            <Expand dir="0"/>
          </C>
          <C c="1" r="1">
            <O t="XMLable" class="com.fr.report.cell.cellattr.core.group.DSColumn" dsName="orders" column="PRODUCT">
              <RG class="com.fr.report.cell.cellattr.core.group.FunctionGrouper" divideMode="1"/>
            </O>
            <Expand dir="0" leftParentDefault="false" left="A2"/>
          </C>
          <C c="2" r="1">
            <O t="XMLable" class="com.fr.report.cell.cellattr.core.group.DSColumn" dsName="orders" column="QUANTITY">
              <RG class="com.fr.report.cell.cellattr.core.group.FunctionGrouper" divideMode="1"/>
            </O>
            <Expand dir="0" leftParentDefault="false" left="A2"/>
          </C>
          <C c="1" r="2"><O t="S">Total</O></C>
          <C c="2" r="2"><O t="XMLable" class="com.fr.base.BaseFormula">=SUM(C2)</O></C>
        </CellElementList>
      </FormElementCase>
    </Widget>
  </Widget>
</Form>
